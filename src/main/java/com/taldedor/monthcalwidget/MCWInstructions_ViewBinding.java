/*
 * Fills the view and string fields of MCWInstructions from a source and routes both buttons'
 * clicks to its methods. unbind undoes all of it.
 */
package com.taldedor.monthcalwidget;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class MCWInstructions_ViewBinding<T extends MCWInstructions> implements Unbinder {
	protected T target;
	private View button1View;
	private View button2View;
	public MCWInstructions_ViewBinding(final T target, Finder finder, Object source, Resources res) {
		this.target = target;
		View view;
		target.mainText = finder.findRequiredViewAsType(source, R.id.intro_main_text, "field 'mainText'", TextView.class);
		target.subText = finder.findRequiredViewAsType(source, R.id.intro_sub_text, "field 'subText'", TextView.class);
		// findRequiredView throws if the id is missing, using the description text to name the
		// field and method.
		view = finder.findRequiredView(source, R.id.intro_button1, "field 'button1' and method 'showSettings'");
		target.button1 = finder.castView(view, R.id.intro_button1, "field 'button1'", Button.class);
		button1View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.showSettings();
			}
		});
		view = finder.findRequiredView(source, R.id.intro_button2, "field 'button2' and method 'showHelpOrExtensions'");
		target.button2 = finder.castView(view, R.id.intro_button2, "field 'button2'", Button.class);
		button2View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				// The clicked view is passed on, because showHelpOrExtensions chooses its action
				// from that view's label.
				target.showHelpOrExtensions(clickedView);
			}
		});
		target.urlToHelpUsersNotKnowingWidgets = res.getString(R.string.help_url);
	}
	@Override
	public void unbind() {
		T target = this.target;
		// The target is nulled at the end, so a second unbind throws here.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		target.mainText = null;
		target.subText = null;
		target.button1 = null;
		target.button2 = null;
		// Clearing the listeners stops clicks from reaching the released activity.
		button1View.setOnClickListener(null);
		button1View = null;
		button2View.setOnClickListener(null);
		button2View = null;
		this.target = null;
	}
}
