/*
 * Subclasses FileProvider without changes, so all file-sharing behavior is inherited.
 */
package com.calrezo.SmartFire.utils

import androidx.core.content.FileProvider

class BuglyFileProvider : FileProvider() {
}
