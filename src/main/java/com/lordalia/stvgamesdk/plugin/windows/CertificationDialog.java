/*
 * A dialog that shows the certification prompt layout through BaseDialog and adds no behaviour of
 * its own, since its view setup does nothing.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.content.Context;
import android.view.View;

import com.lordalia.stvgamesdk.plugin.R;

/**
 * 实名认证提示
 */
public class CertificationDialog extends BaseDialog {

    public CertificationDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_certification;
    }

    @Override
    public void initView(View view) {
    }
}
