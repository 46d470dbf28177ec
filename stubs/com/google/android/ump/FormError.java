// Stand-in for Google UMP: an error about the consent form.
package com.google.android.ump;

public final class FormError {
}
