package com.quatalia.farmxtension.util;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.quatalia.farmxtension.BoilerplateApplication;

import java.io.File;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

/**
 * File storage of the app (S3 buckets) through the AWS TransferUtility. When a server is set
 * (BoilerplateApplication.SETTING_SERVER), the storage endpoint is that server, with path-style
 * bucket addresses: GET {server}/{bucket}/{key}.
 */
public class S3Util {

    /** Bucket of the app's own files (training media, images of events). */
    public static final String BUCKET = "farmxtension";

    private static S3Util sInstance;

    private final AmazonS3Client mS3Client;
    private final TransferUtility mTransferUtility;

    public S3Util(Context context) {
        Context appContext = context.getApplicationContext();
        mS3Client = new AmazonS3Client(new BasicAWSCredentials("farmxtension", "farmxtension"),
                Region.getRegion(Regions.AP_SOUTHEAST_1));
        String server = RetrofitUrlManager.getInstance().getGlobalDomain();
        if (!TextUtils.isEmpty(server)) {
            mS3Client.setEndpoint(server);
        }
        mS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        TransferNetworkLossHandler.getInstance(appContext);
        mTransferUtility = TransferUtility.builder()
                .context(appContext)
                .s3Client(mS3Client)
                .defaultBucket(BUCKET)
                .build();
        sInstance = this;
    }

    public static S3Util getInstance() {
        if (sInstance == null) {
            new S3Util(BoilerplateApplication.mContext);
        }
        return sInstance;
    }

    public AmazonS3Client getS3Client() {
        return mS3Client;
    }

    /** Downloads {dir}/{fileName} of the app's bucket into dest. */
    public TransferObserver download(String dir, String fileName, File dest) {
        return mTransferUtility.download(BUCKET, dir + "/" + fileName, dest);
    }

    /**
     * Uploads file as {dir}/{fileName} of the app's bucket (the key that download(dir, fileName, ..)
     * reads), at once on the calling thread; throws when the storage refuses it.
     */
    public void upload(String dir, String fileName, File file) {
        mS3Client.putObject(BUCKET, dir + "/" + fileName, file);
    }

    /** Downloads {key} under a "bucket/folder" path, e.g. ("quatalia/kml", "a.kml") = bucket quatalia, key kml/a.kml. */
    public TransferObserver downloadFullBucketPath(String bucketPath, String key, File dest) {
        int slash = bucketPath.indexOf('/');
        String bucket = slash < 0 ? bucketPath : bucketPath.substring(0, slash);
        String prefix = slash < 0 ? "" : bucketPath.substring(slash + 1) + "/";
        return mTransferUtility.download(bucket, prefix + key, dest);
    }

    /**
     * As downloadFullBucketPath(bucketPath, key, dest), with the listener attached before the
     * transfer starts (one set on the observer afterwards misses what happened meanwhile).
     */
    public TransferObserver downloadFullBucketPath(String bucketPath, String key, File dest,
                                                   com.amazonaws.mobileconnectors.s3.transferutility.TransferListener listener) {
        int slash = bucketPath.indexOf('/');
        String bucket = slash < 0 ? bucketPath : bucketPath.substring(0, slash);
        String prefix = slash < 0 ? "" : bucketPath.substring(slash + 1) + "/";
        return mTransferUtility.download(bucket, prefix + key, dest, listener);
    }
}
