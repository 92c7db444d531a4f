/*
 * Holds the shared database instance, which starts out null.
 */
package com.brinovan.accurad.database

var accuradDb: AccuradDb? = null
