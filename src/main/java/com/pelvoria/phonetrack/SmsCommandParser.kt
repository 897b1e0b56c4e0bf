/*
 * Turns an SMS body into a command when its first word equals the keyword in any case; the second
 * word picks the command, with Help for anything unknown.
 */
package com.pelvoria.phonetrack

internal object SmsCommandParser {
    /** Null unless the first word is [keyword], in any case. */
    fun parse(body: String, keyword: String): SmsCommand? {
        val words = body.trim().split(Regex("\\s+"))
        if (!words[0].equals(keyword, ignoreCase = true)) return null
        // Only the second word matters here, so "WHERE LAST now" is still Last.
        return when (words.getOrNull(1)?.uppercase()) {
            null -> SmsCommand.OneShot
            "LAST" -> SmsCommand.Last
            "UNSUBSCRIBE" -> SmsCommand.Unsubscribe
            "SUBSCRIBE" -> when (val result = parseSubscribe(words.drop(2), keyword)) {
                is SubscribeResult.Ok -> SmsCommand.Subscribe(result.params)
                is SubscribeResult.Error -> SmsCommand.InvalidSubscribe(result.message)
            }
            else -> SmsCommand.Help
        }
    }

    fun parseSubscribe(words: List<String>, keyword: String): SubscribeResult {
        // Non-numeric words are dropped, so "5 x 2" leaves two numbers and gets the usage text, as
        // does any word count other than three.
        val numbers = words.mapNotNull { it.toIntOrNull() }
        if (words.size != 3 || numbers.size != 3) return SubscribeResult.Error("Usage: $keyword SUBSCRIBE <minutes> <meters> <hours>")
        val (minutes, meters, hours) = numbers
        return when {
            // Checks run in order and the first failure is returned; zero meters is accepted.
            minutes < 1 -> SubscribeResult.Error("Minutes must be at least 1")
            meters < 0 -> SubscribeResult.Error("Meters must be 0 or more")
            hours < 1 -> SubscribeResult.Error("Hours must be at least 1")
            else -> SubscribeResult.Ok(SubscribeParams(minutes, meters, hours))
        }
    }
}
