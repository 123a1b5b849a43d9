/*
 * Stand-in: the support library moved SupportMenuInflater out of this package and no served
 * version has it here. It hands on to appcompat's android.support.v7.view.SupportMenuInflater.
 */
package android.support.v7.internal.view;

import android.content.Context;

public class SupportMenuInflater extends android.support.v7.view.SupportMenuInflater {

    public SupportMenuInflater(Context context) {
        super(context);
    }
}
