/*
 * Binds the views of the "me" tab layout into the fields of a TabMeFragmentNew, and releases them
 * again. bind looks up each view id in the given source and assigns it to the matching field of
 * the target, casting it where the field is narrower than View. unbind sets those same seventeen
 * fields back to null. bind must run before the fragment touches any of these fields, and only
 * after the layout holding all the ids has been inflated.
 */
package com.solnovio.financing.fragment.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solnovio.financing.R;

public class TabMeFragmentNew$$ViewBinder<T extends TabMeFragmentNew> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if an id is absent from source; the quoted field name goes into that
   * error message. castView converts the found view to the declared type of the receiving field,
   * such as ImageView for userPhoto or Button for btnLogin. A layout missing any one of these ids
   * therefore stops binding at that id.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userPhoto, "field 'userPhoto'");
    target.userPhoto = finder.castView(view, R.id.userPhoto, "field 'userPhoto'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.panelAddStartup, "field 'panelAddStartup'");
    target.panelAddStartup = finder.castView(view, R.id.panelAddStartup, "field 'panelAddStartup'");
    view = finder.findRequiredView(source, R.id.descRelationship, "field 'descRelationship'");
    target.descRelationship = finder.castView(view, R.id.descRelationship, "field 'descRelationship'");
    view = finder.findRequiredView(source, R.id.panelRelationship, "field 'panelRelationship'");
    target.panelRelationship = finder.castView(view, R.id.panelRelationship, "field 'panelRelationship'");
    view = finder.findRequiredView(source, R.id.descFocus, "field 'descFocus'");
    target.descFocus = finder.castView(view, R.id.descFocus, "field 'descFocus'");
    view = finder.findRequiredView(source, R.id.panelFocus, "field 'panelFocus'");
    target.panelFocus = finder.castView(view, R.id.panelFocus, "field 'panelFocus'");
    view = finder.findRequiredView(source, R.id.panelShare, "field 'panelShare'");
    target.panelShare = finder.castView(view, R.id.panelShare, "field 'panelShare'");
    view = finder.findRequiredView(source, R.id.panelFeedback, "field 'panelFeedback'");
    target.panelFeedback = finder.castView(view, R.id.panelFeedback, "field 'panelFeedback'");
    // The field is declared as plain View, so the looked-up view is stored directly without a
    // castView step.
    view = finder.findRequiredView(source, R.id.vTabMeItemSettingNewFlag, "field 'vTabMeItemSettingNewFlag'");
    target.vTabMeItemSettingNewFlag = view;
    view = finder.findRequiredView(source, R.id.panelSetting, "field 'panelSetting'");
    target.panelSetting = finder.castView(view, R.id.panelSetting, "field 'panelSetting'");
    view = finder.findRequiredView(source, R.id.panelMy, "field 'panelMy'");
    target.panelMy = finder.castView(view, R.id.panelMy, "field 'panelMy'");
    view = finder.findRequiredView(source, R.id.userDesc, "field 'userDesc'");
    target.userDesc = finder.castView(view, R.id.userDesc, "field 'userDesc'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btnLogin, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.paneStartupContainer, "field 'paneStartupContainer'");
    target.paneStartupContainer = finder.castView(view, R.id.paneStartupContainer, "field 'paneStartupContainer'");
    // Like vTabMeItemSettingNewFlag, divider is a plain View field and needs no cast.
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.descAddStartup, "field 'descAddStartup'");
    target.descAddStartup = finder.castView(view, R.id.descAddStartup, "field 'descAddStartup'");
  }

  /**
   * Clears each field that bind filled, in the same order, so the target stops holding references
   * to the view tree; calling bind again would fill them anew.
   */
  @Override public void unbind(T target) {
    target.userPhoto = null;
    target.name = null;
    target.panelAddStartup = null;
    target.descRelationship = null;
    target.panelRelationship = null;
    target.descFocus = null;
    target.panelFocus = null;
    target.panelShare = null;
    target.panelFeedback = null;
    target.vTabMeItemSettingNewFlag = null;
    target.panelSetting = null;
    target.panelMy = null;
    target.userDesc = null;
    target.btnLogin = null;
    target.paneStartupContainer = null;
    target.divider = null;
    target.descAddStartup = null;
  }
}
