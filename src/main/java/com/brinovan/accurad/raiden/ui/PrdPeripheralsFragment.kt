package com.brinovan.accurad.raiden.ui

/**
 * Permission results are matched on this code, so keep it distinct from other request codes.
 */
private const val PRD_PERIPHERALS_PERMISSION_REQUEST_CODE = 12352
