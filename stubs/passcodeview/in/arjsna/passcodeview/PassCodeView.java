package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the PassCodeView library, which no registry serves: a field the user types a
 * code into, with only the members the app calls. An error shows the code in red.
 */
public class PassCodeView extends EditText {
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private TextChangeListener listener;
    private final int normalColor;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = getCurrentTextColor();
        setInputType(InputType.TYPE_CLASS_TEXT);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextColor(normalColor);
                if (listener != null) listener.onTextChanged(s.toString());
            }
        });
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public void setError(boolean error) {
        setTextColor(error ? Color.RED : normalColor);
    }

    public void reset() {
        setText("");
    }
}
