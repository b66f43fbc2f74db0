/*
 * Clock readout held as strings; elsewhere is optional and null by default.
 */
package one.basta.launcher.ui.model

data class ClockText(
    val time: String,
    val code: String,
    val date: String,
    val elsewhere: Elsewhere? = null,
)
