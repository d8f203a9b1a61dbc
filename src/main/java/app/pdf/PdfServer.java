/*
 * Runs a small HTTP server on its own thread that answers every request with the document set
 * through setPdfUri. The constructor wires an HttpService with standard response interceptors and
 * one catch-all handler. run binds a socket on port 8080 and then serves one request per accepted
 * connection, one connection at a time, until stopServer is called from another thread.
 */
package app.pdf;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class PdfServer extends Thread {

  /**
   * volatile so that the flag written by stopServer on another thread is seen by the serving loop.
   */
  private volatile boolean running = true;
  private ServerSocket serverSocket;
  private InetAddress address;
  private BasicHttpProcessor processor = new BasicHttpProcessor();
  private BasicHttpContext httpContext = new BasicHttpContext();
  private HttpService httpService;
  private HttpRequestHandlerRegistry handlerRegistry;
  private PdfRequestHandler pdfHandler;
  private int requestCount;

  public PdfServer(Context context) {
    super("PDF serving thread");

    processor.addInterceptor(new ResponseDate());
    processor.addInterceptor(new ResponseServer());
    processor.addInterceptor(new ResponseContent());
    processor.addInterceptor(new ResponseConnControl());

    httpService = new HttpService(processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());

    handlerRegistry = new HttpRequestHandlerRegistry();
    pdfHandler = new PdfRequestHandler(context);
    // The "*" pattern routes every request path to this single handler, so any path returns the
    // same document.
    handlerRegistry.register("*", pdfHandler);

    httpService.setHandlerResolver(handlerRegistry);

  }

  public void updateRequestCount() {
    requestCount++;
  }

  public void setPdfUri(Uri uri) {
    pdfHandler.setUri(uri);
  }

  public void stopServer() {
    try {
      if (serverSocket != null) {
        // Closing the socket makes a blocked accept throw; the loop logs that exception and then
        // stops once running is false.
        serverSocket.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    running = false;
  }

  @Override
  public void run() {
    super.run();
    try {
      Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
      // Only the first interface from the enumeration is examined, and the first IPv4 address on
      // it is used.
      NetworkInterface network = networks.nextElement();
      Enumeration<InetAddress> addresses = network.getInetAddresses();

      while (addresses.hasMoreElements()) {
        InetAddress tempAddress = addresses.nextElement();
        if (tempAddress instanceof Inet4Address) {
          address = tempAddress;
          break;
        }
      }
      // A backlog of 1 keeps the queue of pending connections short; if no IPv4 address was found,
      // address is null and the socket binds to all local addresses.
      serverSocket = new ServerSocket(8080, 1, address);

      while (running) {
        try {
          final Socket socket = serverSocket.accept();
          if (socket != null) {
            final DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
            serverConnection.bind(socket, new BasicHttpParams());

            //service connection
            try {
              httpService.handleRequest(serverConnection, httpContext);
            } finally {
              // The connection is shut down after one request, so a client must reconnect for each
              // further request, whatever its keep-alive headers say.
              serverConnection.shutdown();
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (HttpException e) {
          e.printStackTrace();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
