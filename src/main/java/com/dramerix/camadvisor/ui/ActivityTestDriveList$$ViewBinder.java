/*
 * Binds the five views of the test-drive list screen from the layout source into the activity's
 * fields, and clears them again on unbind. Each field is looked up with findRequiredView, which
 * reports the quoted field name when the id is absent. It is then cast to the field's declared
 * type.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityTestDriveList$$ViewBinder<T extends ActivityTestDriveList> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.modify_drive_license, "field 'modify_drive_license'");
        target.modify_drive_license = finder.castView(view, R.id.modify_drive_license, "field 'modify_drive_license'");
        view = finder.findRequiredView(source, R.id.modify_test_drive_protocol, "field 'modify_test_drive_protocol'");
        target.modify_test_drive_protocol = finder.castView(view, R.id.modify_test_drive_protocol, "field 'modify_test_drive_protocol'");
        view = finder.findRequiredView(source, R.id.test_drive_list_view, "field 'test_drive_list_view'");
        target.test_drive_list_view = finder.castView(view, R.id.test_drive_list_view, "field 'test_drive_list_view'");
        view = finder.findRequiredView(source, R.id.qr_code, "field 'qr_code'");
        target.qr_code = finder.castView(view, R.id.qr_code, "field 'qr_code'");
        // btn_confirm is declared as a plain View, so the found view is assigned without a
        // castView step.
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm'");
        target.btn_confirm = view;
    }

    @Override
    public void unbind(T target) {
        // Nulling each bound field drops the activity's references to the views once the layout is
        // released.
        target.modify_drive_license = null;
        target.modify_test_drive_protocol = null;
        target.test_drive_list_view = null;
        target.qr_code = null;
        target.btn_confirm = null;
    }
}
