package com.oplus.backuprestore.brand.base;

/**
 * The data-binding mapper the build generates for the brand base module, which has no bound layouts of its
 * own: it answers as the transfer SDK module's mapper does (every lookup left to the other mappers).
 */
public class DataBinderMapperImpl extends com.aldenex.transfersdk.DataBinderMapperImpl {
}
