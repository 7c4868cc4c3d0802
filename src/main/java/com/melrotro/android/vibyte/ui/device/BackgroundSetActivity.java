/*
 * Declares an empty activity that adds nothing to BaseActvity's behaviour.
 */
package com.melrotro.android.vibyte.ui.device;

import com.melrotro.android.vibyte.ui.BaseActvity;

public class BackgroundSetActivity extends BaseActvity {
}
