/*
 * Delegates every file-utility call to the implementation the provider creates, unless another is
 * passed to the constructor.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.FileUtilsCompatProvider
import com.oplus.backuprestore.common.utils.IFileUtilsCompat

class FileUtilsCompatProxy(private val compat: IFileUtilsCompat = FileUtilsCompatProvider.create()):
    IFileUtilsCompat by compat
