/*
 * Marker type for group rows in the progress list; adds no members.
 */
package com.oplus.foundation.activity.adapter.bean

interface IProgressGroupItem: IGroupItem
