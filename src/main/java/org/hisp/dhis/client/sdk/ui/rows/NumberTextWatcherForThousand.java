package org.hisp.dhis.client.sdk.ui.rows;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

/**
 * Inserts thousands separators while the user types in a signed number field.
 */
public class NumberTextWatcherForThousand implements TextWatcher {

    EditText editText;

    public NumberTextWatcherForThousand(EditText editText)
    {
        this.editText = editText;
    }

    /**
     * For example, "1234567.89" becomes "1,234,567.89" and "-123456" becomes "-123,456".
     */
    private static String getDecimalFormattedString(String value)
    {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        // StringTokenizer drops empty tokens, so "12." stays whole in str1 and the trailing point
        // is kept below. In "1.2.3" the third token is dropped.
        if (lst.countTokens() > 1)
        {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        String str3 = "";
        int i = 0;
        int j = str1.length() - 1;        if( str1.charAt(str1.length() - 1) == '.')
        {
            j--;
            str3 = ".";
        }
        for (int k = j;k >= 0; k--) {
            // no separator between a leading minus sign and the digits
            if (i == 3 && str1.charAt(k) != '-') {
                str3 = "," + str3;
                i = 0;
            }
            str3 = str1.charAt(k) + str3;
            i++;

        }
        // Put decimal part
        if (str2.length() > 0)
            str3 = str3 + "." + str2;

        return str3;

    }

    @Override
    public void afterTextChanged(Editable arg0) {
        int numType = editText.getInputType();

        try {
            // Only runs for an input type of exactly TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED.
            // Any extra flag, such as decimal, leaves the text untouched.
            if ((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED) != numType) {
                return;
            }
            // The watcher is detached so its own setText calls do not re-enter it. It is
            // re-attached on both the normal and the exception path.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();

            if (value != null && !value.equals("")) {

                if (value.startsWith(".")) {
                    editText.setText("0.");
                }
                // Leading zeros that are not followed by "." are dropped; a lone "0" stays.
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    editText.setText(value.replaceFirst("^0+(?=\\d)", ""));
                }

                String str = editText.getText().toString().replaceAll(",", "");
            if (!value.equals(""))
                editText.setText(getDecimalFormattedString(str));

            // The cursor goes to the end, because the inserted commas shift positions.
            editText.setSelection(editText.getText().toString().length());
        }
            editText.addTextChangedListener(this);
    }catch (Exception e){
            e.printStackTrace();
            editText.addTextChangedListener(this);
        }
        return;
    }
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {

    }

}
