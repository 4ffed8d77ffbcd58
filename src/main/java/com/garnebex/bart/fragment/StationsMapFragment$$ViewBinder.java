/*
 * Binds the five search-bar views of a StationsMapFragment into its fields and clears them again
 * later. bind looks up each view id through the Finder, casts it to the field's type and stores it
 * on the target, then returns an InnerUnbinder that holds the target. That unbinder's unbind nulls
 * the same five fields and drops its reference, so it can be used only once. Subclasses may
 * override createUnbinder and unbind(T) to clear more fields.
 */
package com.garnebex.bart.fragment;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.garnebex.bart.R;
import com.garnebex.bart.widget.StationSearchLayout;

public class StationsMapFragment$$ViewBinder<T extends StationsMapFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The string names the field in the error ButterKnife raises when the id has no view; castView
    // uses it the same way when the view is of another type.
    view = (View) finder.findRequiredView(source, R.id.origin_text_container, "field 'mOriginContainer'");
    target.mOriginContainer = (StationSearchLayout) finder.castView(view, R.id.origin_text_container, "field 'mOriginContainer'");
    view = (View) finder.findRequiredView(source, R.id.origin_text, "field 'mOriginText'");
    target.mOriginText = (CheckedTextView) finder.castView(view, R.id.origin_text, "field 'mOriginText'");
    view = (View) finder.findRequiredView(source, R.id.destination_text_container, "field 'mDestinationContainer'");
    target.mDestinationContainer = (StationSearchLayout) finder.castView(view, R.id.destination_text_container, "field 'mDestinationContainer'");
    view = (View) finder.findRequiredView(source, R.id.destination_text, "field 'mDestinationText'");
    target.mDestinationText = (CheckedTextView) finder.castView(view, R.id.destination_text, "field 'mDestinationText'");
    view = (View) finder.findRequiredView(source, R.id.reverse_button, "field 'mReverseButton'");
    target.mReverseButton = (ImageButton) finder.castView(view, R.id.reverse_button, "field 'mReverseButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends StationsMapFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the once-only guard always runs: after the first call target is null and a second
     * call throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mOriginContainer = null;
      target.mOriginText = null;
      target.mDestinationContainer = null;
      target.mDestinationText = null;
      target.mReverseButton = null;
    }
  }
}
