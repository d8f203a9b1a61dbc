/*
 * Ends an export started by EtExportManager.startExport: both outcomes close the progress dialog,
 * then a transport failure or an empty body reports the export as failed.
 */
package com.obnevio.c2t

import httpcallback.HttpCallback2

class SyncImportCallback(
    private val materialType: Int
) : HttpCallback2() {
    override fun onFailure(statusCode: Int, message: String?) {
        EtExportManager.dismissProgressDialog()
        EtExportManager.showExportFailed(materialType)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        EtExportManager.dismissProgressDialog()
        EtExportManager.showFailureIfEmpty(response, materialType)
    }
}
