/*
 * Edit field that sets its typeface from a font file in the app's assets, named by the layout's
 * fontName attribute or defaulting to Roboto-Regular.ttf. Every constructor calls init after the
 * superclass constructor has run, so getContext() and setTypeface work there.
 */
package pl.quaderex.organizer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import pl.quaderex.organizer.R;

public class RobotoFontEditText extends EditText {
    private static final String FONT_DEFAULT = "Roboto-Regular.ttf";

    private String mFont;

    public RobotoFontEditText(Context context) {
        super(context);

        init(context, null, 0);
    }

    public RobotoFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public RobotoFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        mFont = FONT_DEFAULT;
        if (pAttrs!=null) {
            // Reads the RobotoFontTextView attribute set, so the same fontName attribute works on
            // this field and on RobotoFontTextView.
            TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.RobotoFontTextView);
            // ".ttf" is appended, so "Roboto-Light" loads "Roboto-Light.ttf".
            String fontIn = a.getString(R.styleable.RobotoFontTextView_fontName);
            a.recycle();
            // A missing or empty attribute leaves the default file in place.
            if (!TextUtils.isEmpty(fontIn)) {
                mFont = fontIn + ".ttf";
            }
        }
        try {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), mFont);
            setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
