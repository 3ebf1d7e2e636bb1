/*
 * Callback that receives a nullable action name plus any number of nullable arguments.
 */
package app.prepare

interface HandlerCallback {
  fun onAction(action: String?, vararg args: Any?)
}
