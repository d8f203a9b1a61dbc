/*
 * Keeps one PdfServer worker for the life of this started service, passes it the PDF URI carried
 * by each start intent, starts it whenever it is not alive, and stops it in onDestroy; binding is
 * refused.
 */
package com.evernote.pdf.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import app.pdf.PdfServer;

public class PDFProducingService extends Service
{
    private PdfServer worker;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        worker.stopServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created only on the first start; later starts reuse the same worker.
        if (worker == null) {
            worker = new PdfServer(this);
            worker.updateRequestCount();
        }

        // A sticky restart delivers a null intent
        Uri pdf = intent != null ? intent.getData() : null;
        if (pdf != null)
            worker.setPdfUri(pdf);

        if (!worker.isAlive())
            worker.start();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
