/*
 * A list preference that shows each font choice, and the chosen value in its summary, drawn in the
 * typeface it names. The dropdown adapter and onBindViewHolder both pass their text views to
 * setTextViewTypeface, which looks up the view's current text in a map from display names to a
 * font family and style. The constructor builds that map once. Text that is not a key in the map
 * keeps the typeface it already has.
 */
package com.taldedor.monthcalwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.HashMap;

import net.xpece.android.support.preference.ListPreference;
import net.xpece.android.support.widget.CheckedTypedItemAdapter;

public class FontListPreference extends ListPreference {

    /**
     * Maps each visible entry name to a font family name and a Typeface style constant; the key is
     * the exact text shown, so list entries must match these keys character for character.
     */
    HashMap <String, Pair<String, Integer>> typefacesMap;

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        defineTypefaceEquivalencies();  // It's here to avoid creating the map (that's somewhat big)
                                        // every time the summary has to be set.
    }

    @NonNull
    @Override
    public SpinnerAdapter buildSimpleMenuAdapter(Context context) {
        // The adapter uses a layout whose text sits in android.R.id.text1, the id that setup looks
        // up to find the TextView to restyle.
        return new FontChoicesAdapter(context,
                R.layout.asp_simple_spinner_dropdown_item, getEntries());
    }

    /**
     * Both the closed spinner view and each dropdown row go through setup, so a recycled view gets
     * the typeface that matches its new text.
     */
    public class FontChoicesAdapter extends CheckedTypedItemAdapter<CharSequence> {

        public FontChoicesAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, android.R.id.text1, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The parent call sets the row's text before setup reads it; calling setup first would
            // style a reused convertView by its previous text.
            View view = super.getDropDownView(position, convertView, parent);
            setup(view);
            return view;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            setup(view);
            return view;
        }

        // Shows each font choice in its own typeface.
        private void setup(View v) {
            // If the row layout had no text1 view, the cast would pass null and
            // setTextViewTypeface would throw when it reads the text.
            setTextViewTypeface((TextView) v.findViewById(android.R.id.text1));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The summary view may be missing from the bound layout, hence the null check before
        // restyling it.
        TextView tvSummary = (TextView) holder.findViewById(android.R.id.summary);

        if (tvSummary != null) {
            setTextViewTypeface(tvSummary);
        }
    }

    private void setTextViewTypeface(TextView textview) {
        // The typeface is chosen from whatever text the view shows now, so this must run after the
        // text is set.
        CharSequence textInSummary = textview.getText();

        // The constructor normally builds the map already; this covers a call that finds the field
        // still null.
        if (typefacesMap == null) {  // Create the map if it doesn't exist yet.
            defineTypefaceEquivalencies();
        }

        // Text that names no font of the map, such as an empty summary, keeps its typeface.
        Pair<String, Integer> font = typefacesMap.get(textInSummary.toString());
        if (font != null) {
            // For example, "Roboto Light Italic" gives Typeface.create("sans-serif-light",
            // Typeface.ITALIC).
            Typeface tf = Typeface.create(font.first, font.second);
            textview.setTypeface(tf);
        }
    }

    /**
     * Replaces any existing map with a new one, keyed by display name, with values of family name
     * and style.
     */
    private void defineTypefaceEquivalencies() {
        typefacesMap = new HashMap<>();

        // Roboto
        typefacesMap.put("Roboto Regular", new Pair<>("sans-serif", Typeface.NORMAL));
        typefacesMap.put("Roboto Bold", new Pair<>("sans-serif", Typeface.BOLD));
        typefacesMap.put("Roboto Italic", new Pair<>("sans-serif", Typeface.ITALIC));
        typefacesMap.put("Roboto Bold Italic", new Pair<>("sans-serif", Typeface.BOLD_ITALIC));
        typefacesMap.put("Roboto Light", new Pair<>("sans-serif-light", Typeface.NORMAL));
        typefacesMap.put("Roboto Light Italic", new Pair<>("sans-serif-light", Typeface.ITALIC));
        typefacesMap.put("Roboto Thin", new Pair<>("sans-serif-thin", Typeface.NORMAL));
        typefacesMap.put("Roboto Thin Italic", new Pair<>("sans-serif-thin", Typeface.ITALIC));

        // Roboto Condensed
        typefacesMap.put("Roboto Condensed Regular", new Pair<>("sans-serif-condensed", Typeface.NORMAL));
        typefacesMap.put("Roboto Condensed Bold", new Pair<>("sans-serif-condensed", Typeface.BOLD));
        typefacesMap.put("Roboto Condensed Italic", new Pair<>("sans-serif-condensed", Typeface.ITALIC));
        typefacesMap.put("Roboto Condensed Bold Italic", new Pair<>("sans-serif-condensed", Typeface.BOLD_ITALIC));

        typefacesMap.put("Roboto Medium", new Pair<>("sans-serif-medium", Typeface.NORMAL));
        typefacesMap.put("Roboto Medium Italic", new Pair<>("sans-serif-medium", Typeface.ITALIC));
        typefacesMap.put("Roboto Black", new Pair<>("sans-serif-black", Typeface.NORMAL));
        typefacesMap.put("Roboto Black Italic", new Pair<>("sans-serif-black", Typeface.ITALIC));
        typefacesMap.put("Roboto Condensed Light", new Pair<>("sans-serif-condensed-light", Typeface.NORMAL));
        typefacesMap.put("Roboto Condensed Light Italic", new Pair<>("sans-serif-condensed-light", Typeface.ITALIC));

        // Noto Serif
        typefacesMap.put("Noto Serif Regular", new Pair<>("serif", Typeface.NORMAL));
        typefacesMap.put("Noto Serif Bold", new Pair<>("serif", Typeface.BOLD));
        typefacesMap.put("Noto Serif Italic", new Pair<>("serif", Typeface.ITALIC));
        typefacesMap.put("Noto Serif Bold Italic", new Pair<>("serif", Typeface.BOLD_ITALIC));

        // These families are mapped to the regular style only, except Dancing Script, which also
        // has a bold entry.
        typefacesMap.put("Drois Sans Mono", new Pair<>("monospace", Typeface.NORMAL));
        typefacesMap.put("Cutive Mono", new Pair<>("serif-monospace", Typeface.NORMAL));
        typefacesMap.put("Coming Soon", new Pair<>("casual", Typeface.NORMAL));
        typefacesMap.put("Dancing Script Regular", new Pair<>("cursive", Typeface.NORMAL));
        typefacesMap.put("Dancing Script Bold", new Pair<>("cursive", Typeface.BOLD));
        typefacesMap.put("Carrois Gothic SC Regular", new Pair<>("sans-serif-smallcaps", Typeface.NORMAL));
    }
}
