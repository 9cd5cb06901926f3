/*
 * Subclasses the parent service unchanged, adding no behavior, so it is reachable under this
 * package.
 */
package com.other.smartfire

class SmartFireService : com.calrezo.SmartFire.SmartFireService() {

}
