/*
 * Creates the binding for an MCWInstructions target, taking the Resources from the source's
 * context so that string fields can be filled from resources.
 */
package com.taldedor.monthcalwidget;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MCWInstructions_ViewBinder implements ViewBinder<com.taldedor.monthcalwidget.MCWInstructions> {
	@Override
	public Unbinder bind(Finder finder, com.taldedor.monthcalwidget.MCWInstructions target, Object source) {
		Resources res = finder.getContext(source).getResources();
		return new MCWInstructions_ViewBinding<>(target, finder, source, res);
	}
}
