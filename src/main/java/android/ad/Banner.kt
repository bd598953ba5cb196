/*
 * Base class for banner ads: a FrameLayout view that is also an IAD.
 */
package android.ad

import android.content.Context
import android.widget.FrameLayout

abstract class Banner(context: Context) : FrameLayout(context), IAD
