package com.pelvoria.phonetrack

/** A parsed inbound SMS command addressed to this phone. */
sealed class SmsCommand {
    data class Subscribe(val params: SubscribeParams) : SmsCommand()
    /**
     * A SUBSCRIBE whose body failed to parse, with the error text.
     */
    data class InvalidSubscribe(val message: String) : SmsCommand()
    data object Unsubscribe : SmsCommand()
    data object OneShot : SmsCommand()
    data object Last : SmsCommand()
    data object Help : SmsCommand()
}
