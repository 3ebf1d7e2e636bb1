/*
 * Contract for starting an activity under a given user. Implementations are also
 * ReflectClassNameInstance types, so they can be created by class name.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IContextCompat: ReflectClassNameInstance {

    fun startActivityAsUser(intent: Intent, option:Bundle, userHandle: UserHandle)
}
