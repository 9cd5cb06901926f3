/*
 * Empty subclass of the calrezo SmartFireService that inherits all its behaviour unchanged.
 */
package com.allazo.SmartFire

class SmartFireService : com.calrezo.SmartFire.SmartFireService() {}
