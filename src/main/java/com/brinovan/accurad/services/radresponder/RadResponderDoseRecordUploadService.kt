package com.brinovan.accurad.services.radresponder

private class RadResponderDoseRecordUploadService() {
    companion object {
        /**
         * This single flag is shared by all instances because it lives in the companion object.
         */
        var isActive = false
    }
}
