/*
 * Keeps a signed-number EditText grouped with comma thousands separators as the user types.
 * afterTextChanged acts only when the input type is exactly a signed number. It detaches itself
 * and fixes a leading point or leading zeros. It then strips existing commas, regroups with
 * getDecimalFormattedString, moves the cursor to the end and reattaches itself, so its own setText
 * calls don't re-enter it.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

    EditText editText;

    public NumberTextWatcherForThousand(EditText editText)
    {
        this.editText = editText;
    }

    /**
     * Groups the integer part in threes from the right and appends the first decimal token
     * unchanged. For example, "1234567.89" gives "1,234,567.89" and "-123456" gives "-123,456".
     */
    private static String getDecimalFormattedString(String value)
    {
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String integerPart = value;
        String decimalPart = "";
        // StringTokenizer drops empty tokens, so "12." stays whole in integerPart and the trailing
        // point is kept below. In "1.2.3" the third token is dropped.
        if (tokenizer.countTokens() > 1)
        {
            integerPart = tokenizer.nextToken();
            decimalPart = tokenizer.nextToken();
        }
        String formatted = "";
        int digitsInGroup = 0;
        // The value must be non-empty, or charAt throws; afterTextChanged catches that. A trailing
        // point, as in "12.", is kept at the end and not counted as a digit.
        int lastIndex = integerPart.length() - 1;        if( integerPart.charAt(integerPart.length() - 1) == '.')
        {
            lastIndex--;
            formatted = ".";
        }
        for (int k = lastIndex;k >= 0; k--) {
            // no separator between a leading minus sign and the digits
            if (digitsInGroup == 3 && integerPart.charAt(k) != '-') {
                formatted = "," + formatted;
                digitsInGroup = 0;
            }
            formatted = integerPart.charAt(k) + formatted;
            digitsInGroup++;

        }
        // Put decimal part
        if (decimalPart.length() > 0)
            formatted = formatted + "." + decimalPart;

        return formatted;

    }

    @Override
    public void afterTextChanged(Editable editable) {
        int numType = editText.getInputType();

        try {
            // Any other input type, including signed decimals, is left as typed.
            if ((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED) != numType) {
                return;
            }
            // Removed before the setText calls below so they don't trigger this watcher again; it
            // is added back on both the normal path and the exception path.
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

                // Reads the possibly rewritten text, so "007" is grouped as "7". Earlier commas
                // are stripped before regrouping, so "1,2345" becomes "12,345".
                String str = editText.getText().toString().replaceAll(",", "");
            if (!value.equals(""))
                editText.setText(getDecimalFormattedString(str));

            // The cursor goes to the end because inserted commas shift every position.
            editText.setSelection(editText.getText().toString().length());
        }
            editText.addTextChangedListener(this);
    }catch (Exception e){
            e.printStackTrace();
            editText.addTextChangedListener(this);
        }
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
