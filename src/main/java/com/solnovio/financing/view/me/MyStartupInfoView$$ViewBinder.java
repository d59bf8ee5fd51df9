/*
 * ButterKnife binder for MyStartupInfoView. bind looks up thirteen views by id in source and
 * assigns each one to the target field of the same name. unbind sets those same thirteen fields
 * back to null. ButterKnife.bind(target, source) reaches this class, so this list and the @Bind
 * fields in MyStartupInfoView must change together.
 */
package com.solnovio.financing.view.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solnovio.financing.R;

public class MyStartupInfoView$$ViewBinder<T extends MyStartupInfoView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the given description in its message, when the id is missing
    // from source, so each of these ids must exist in the inflated layout; castView then casts to
    // the field's declared type.
    view = finder.findRequiredView(source, R.id.startupPhoto, "field 'startupPhoto'");
    target.startupPhoto = finder.castView(view, R.id.startupPhoto, "field 'startupPhoto'");
    view = finder.findRequiredView(source, R.id.startupName, "field 'startupName'");
    target.startupName = finder.castView(view, R.id.startupName, "field 'startupName'");
    view = finder.findRequiredView(source, R.id.startupDesc, "field 'startupDesc'");
    target.startupDesc = finder.castView(view, R.id.startupDesc, "field 'startupDesc'");
    view = finder.findRequiredView(source, R.id.yuetanNum, "field 'yuetanNum'");
    target.yuetanNum = finder.castView(view, R.id.yuetanNum, "field 'yuetanNum'");
    view = finder.findRequiredView(source, R.id.yuetanAddNum, "field 'yuetanAddNum'");
    target.yuetanAddNum = finder.castView(view, R.id.yuetanAddNum, "field 'yuetanAddNum'");
    view = finder.findRequiredView(source, R.id.btnTalk, "field 'btnTalk'");
    target.btnTalk = finder.castView(view, R.id.btnTalk, "field 'btnTalk'");
    view = finder.findRequiredView(source, R.id.fensiNum, "field 'fensiNum'");
    target.fensiNum = finder.castView(view, R.id.fensiNum, "field 'fensiNum'");
    view = finder.findRequiredView(source, R.id.fensiAddNum, "field 'fensiAddNum'");
    target.fensiAddNum = finder.castView(view, R.id.fensiAddNum, "field 'fensiAddNum'");
    view = finder.findRequiredView(source, R.id.btnFollowed, "field 'btnFollowed'");
    target.btnFollowed = finder.castView(view, R.id.btnFollowed, "field 'btnFollowed'");
    view = finder.findRequiredView(source, R.id.liulanNum, "field 'liulanNum'");
    target.liulanNum = finder.castView(view, R.id.liulanNum, "field 'liulanNum'");
    view = finder.findRequiredView(source, R.id.liulanAddNum, "field 'liulanAddNum'");
    target.liulanAddNum = finder.castView(view, R.id.liulanAddNum, "field 'liulanAddNum'");
    view = finder.findRequiredView(source, R.id.btnView, "field 'btnView'");
    target.btnView = finder.castView(view, R.id.btnView, "field 'btnView'");
    view = finder.findRequiredView(source, R.id.panelMyStartup, "field 'panelMyStartup'");
    target.panelMyStartup = finder.castView(view, R.id.panelMyStartup, "field 'panelMyStartup'");
  }

  /**
   * Nulling the fields drops the view references; after this the target's view fields must not be
   * used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.startupPhoto = null;
    target.startupName = null;
    target.startupDesc = null;
    target.yuetanNum = null;
    target.yuetanAddNum = null;
    target.btnTalk = null;
    target.fensiNum = null;
    target.fensiAddNum = null;
    target.btnFollowed = null;
    target.liulanNum = null;
    target.liulanAddNum = null;
    target.btnView = null;
    target.panelMyStartup = null;
  }
}
