/*
 * A dialog dismiss listener type that adds no methods to DialogInterface.OnDismissListener.
 */
package ui;

import android.content.DialogInterface;

public interface DismissListener extends DialogInterface.OnDismissListener {
}
