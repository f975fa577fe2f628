package com.quatalia.farmxtension.data.model;

/**
 * A farmer registration as the farmer API takes it (serialised with Gson): the values of one
 * farmer registration event, each under the uid of its data element, the submission time, and
 * the local event uid, which the server answers with (results.uid).
 */
public class FgCtFarmerRequest {

    /** Uid of the local farmer registration event. */
    private String event;

    private final String HMTQaZJXSYt;
    private final String Tm75sx25CbD;
    private final String hMm3MWPc76e;
    /** Submission time, "yyyy-MM-dd HH:mm:ss". */
    private final String date;
    private final String WSgxCBozxdW;
    private final String KjKLXUitC0N;
    private final String UaGtgyPm2MH;
    private final String dtfS9RwylcR;
    private final String x9BFASr6QF1;
    private final String tNIZMwk8UDN;
    private final String HPWIySnKrLy;
    private final String d75R0NSAder;
    /** 0 for a farmer marked "false", else 1. */
    private final int fOKde19vIcq;
    private final String MdWGTCNGPwR;
    /** Second slot that the submit worker fills from MdWGTCNGPwR (as UaGtgyPm2MH_2 from UaGtgyPm2MH). */
    private final String MdWGTCNGPwR_2;
    private final String EGUGv8PsqON;
    private final String hgRo1qiF4rQ;
    private final String KMUDSV1Mbkn;
    private final String UucFGQAOKIL;
    private final String loDLFgaUFk3;
    private final String UaGtgyPm2MH_2;
    /** Null (left out of the JSON) when the event has no value. */
    private final Long TnKKYIHm1vj;

    public FgCtFarmerRequest(String HMTQaZJXSYt, String Tm75sx25CbD, String hMm3MWPc76e, String date,
                             String WSgxCBozxdW, String KjKLXUitC0N, String UaGtgyPm2MH, String dtfS9RwylcR,
                             String x9BFASr6QF1, String tNIZMwk8UDN, String HPWIySnKrLy, String d75R0NSAder,
                             int fOKde19vIcq, String MdWGTCNGPwR, String MdWGTCNGPwR_2, String EGUGv8PsqON,
                             String hgRo1qiF4rQ, String KMUDSV1Mbkn, String UucFGQAOKIL, String loDLFgaUFk3,
                             String UaGtgyPm2MH_2, Long TnKKYIHm1vj) {
        this.HMTQaZJXSYt = HMTQaZJXSYt;
        this.Tm75sx25CbD = Tm75sx25CbD;
        this.hMm3MWPc76e = hMm3MWPc76e;
        this.date = date;
        this.WSgxCBozxdW = WSgxCBozxdW;
        this.KjKLXUitC0N = KjKLXUitC0N;
        this.UaGtgyPm2MH = UaGtgyPm2MH;
        this.dtfS9RwylcR = dtfS9RwylcR;
        this.x9BFASr6QF1 = x9BFASr6QF1;
        this.tNIZMwk8UDN = tNIZMwk8UDN;
        this.HPWIySnKrLy = HPWIySnKrLy;
        this.d75R0NSAder = d75R0NSAder;
        this.fOKde19vIcq = fOKde19vIcq;
        this.MdWGTCNGPwR = MdWGTCNGPwR;
        this.MdWGTCNGPwR_2 = MdWGTCNGPwR_2;
        this.EGUGv8PsqON = EGUGv8PsqON;
        this.hgRo1qiF4rQ = hgRo1qiF4rQ;
        this.KMUDSV1Mbkn = KMUDSV1Mbkn;
        this.UucFGQAOKIL = UucFGQAOKIL;
        this.loDLFgaUFk3 = loDLFgaUFk3;
        this.UaGtgyPm2MH_2 = UaGtgyPm2MH_2;
        this.TnKKYIHm1vj = TnKKYIHm1vj;
    }

    /** Sets the local event uid and returns this request. */
    public FgCtFarmerRequest withEvent(String eventUid) {
        this.event = eventUid;
        return this;
    }
}
