/*
 * Declares an empty class with no members, so it holds no behavior.
 */
package com.calrezo.SmartFire.receiver

class MessageReceiver
