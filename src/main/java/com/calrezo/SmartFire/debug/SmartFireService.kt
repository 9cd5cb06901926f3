/*
 * Adds nothing of its own and inherits all behavior from com.calrezo.SmartFire.SmartFireService.
 */
package com.calrezo.SmartFire.debug

class SmartFireService : com.calrezo.SmartFire.SmartFireService() {

}
