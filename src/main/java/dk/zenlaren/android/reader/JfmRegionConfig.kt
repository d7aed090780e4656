/*
 * Top-level JSON array of region config items, kept intact by @Keep.
 */
package dk.zenlaren.android.reader

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
class JfmRegionConfig : ArrayList<JfmRegionConfigItem>()
