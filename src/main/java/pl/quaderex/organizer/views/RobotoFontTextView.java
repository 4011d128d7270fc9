/*
 * Text view that loads its typeface from an asset font file, using the same lookup as
 * RobotoFontEditText: the fontName attribute plus ".ttf", or Roboto-Regular.ttf when the attribute
 * is absent or empty. Each constructor calls init after the superclass constructor.
 */
package pl.quaderex.organizer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import pl.quaderex.organizer.R;

public class RobotoFontTextView extends JellyBeanSpanFixTextView {

    private static final String FONT_DEFAULT = "Roboto-Regular.ttf";

    private String mFont;

    public RobotoFontTextView(Context context) {
        super(context);

        init(context, null, 0);
    }

    public RobotoFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public RobotoFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        mFont = FONT_DEFAULT;
        if (pAttrs!=null) {
            TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.RobotoFontTextView);
            String fontIn = a.getString(R.styleable.RobotoFontTextView_fontName);
            // The value is copied into fontIn before recycle(), because a TypedArray must not be
            // read after it is recycled.
            a.recycle();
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
