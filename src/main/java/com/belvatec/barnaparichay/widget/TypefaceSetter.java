/*
 * Chooses a font asset for a TextView and applies it, caching each loaded Typeface in a static map
 * keyed by asset path so each file is read from assets once per process. The attribute-set
 * overload tries the custom TypefaceTextView attribute first, then android:textStyle, then the
 * regular default. The int overload maps a Typeface style constant in the same way. Both then call
 * the string overload, which relies on them having created the map first.
 */
package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvatec.barnaparichay.R;

import java.util.HashMap;
import java.util.Map;

final class TypefaceSetter {

    private static final String TYPEFACE_ASSET_PATH_DEFAULT 		= "fonts/arial_regular.ttf";
    private static final String TYPEFACE_BOLD_ASSET_PATH_DEFAULT 	= "fonts/arial_bold.ttf";
    /**
     * Italic reuses the regular file and bold italic reuses the bold file, so the defaults only
     * ever load two distinct files.
     */
    private static final String TYPEFACE_ITALIC_ASSET_PATH_DEFAULT 	= "fonts/arial_regular.ttf";
    private static final String TYPEFACE_BOLD_ITALIC_ASSET_PATH_DEFAULT = "fonts/arial_bold.ttf";

    private static Map<String, Typeface> mTypefaces;

    static void setTypeface(final TextView view, final AttributeSet attrs) {
        final Context context = view.getContext();

        if(mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        String typefaceAssetPath = null;

        // check custom font
        final TypedArray array_typeface = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        if(array_typeface != null) {
            // Index 0 is the first attribute of the styleable; it is null when unset, which falls
            // through to the textStyle check.
            typefaceAssetPath = array_typeface.getString(0);
            array_typeface.recycle();
        }

        // check default android style
        if(typefaceAssetPath == null) {
            final TypedArray array_typeface_style = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
            if(array_typeface_style != null) {
                // A missing textStyle reads as NORMAL and takes the default branch, so the path is
                // always set here; the later fallback applies only if obtainStyledAttributes
                // returned null.
                int style = array_typeface_style.getInt(0, Typeface.NORMAL);
                switch(style) {
                    case Typeface.BOLD:
                        typefaceAssetPath = TYPEFACE_BOLD_ASSET_PATH_DEFAULT;
                        break;
                    case Typeface.ITALIC:
                        typefaceAssetPath = TYPEFACE_ITALIC_ASSET_PATH_DEFAULT;
                        break;
                    case Typeface.BOLD_ITALIC:
                        typefaceAssetPath = TYPEFACE_BOLD_ITALIC_ASSET_PATH_DEFAULT;
                        break;
                    default:
                        typefaceAssetPath = TYPEFACE_ASSET_PATH_DEFAULT;
                        break;
                }
                array_typeface_style.recycle();
            }
        }

        // check default
        if(typefaceAssetPath == null) {
            typefaceAssetPath = TYPEFACE_ASSET_PATH_DEFAULT;
        }

        setTypeface(view, typefaceAssetPath);
    }

    static void setTypeface(final TextView view, final int typeface) {
        // check for cached fonts
        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        String typefaceAssetPath;

        // Uses the same mapping as above: Typeface.BOLD gives "fonts/arial_bold.ttf", and any
        // unknown int gives the regular file.
        switch(typeface) {
            case Typeface.BOLD:
                typefaceAssetPath = TYPEFACE_BOLD_ASSET_PATH_DEFAULT;
                break;
            case Typeface.ITALIC:
                typefaceAssetPath = TYPEFACE_ITALIC_ASSET_PATH_DEFAULT;
                break;
            case Typeface.BOLD_ITALIC:
                typefaceAssetPath = TYPEFACE_BOLD_ITALIC_ASSET_PATH_DEFAULT;
                break;
            default:
                typefaceAssetPath = TYPEFACE_ASSET_PATH_DEFAULT;
                break;
        }

        setTypeface(view, typefaceAssetPath);
    }

    /**
     * This overload must not be the first call into the class, because the map is created only by
     * the other two overloads and containsKey would throw on a null map.
     */
    static void setTypeface(final TextView view, final String typefaceAssetPath) {
        final Typeface typeface;

        // check for cached fonts
        if (mTypefaces.containsKey(typefaceAssetPath)) {
            typeface = mTypefaces.get(typefaceAssetPath);
        } else {
            // load typeface
            final AssetManager assets = view.getContext().getAssets();
            // The typeface is loaded once per path, so every later view using the same path shares
            // this Typeface instance.
            typeface = Typeface.createFromAsset(assets, typefaceAssetPath);
            mTypefaces.put(typefaceAssetPath, typeface);
        }

        view.setTypeface(typeface);
    }
}
