package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * One HTTP read for UiPainter: the connection, its stream, the response status, the code table
 * for the bytes read; failed is set on failure, with the message in error.
 */
class HttpFetch
{
  HttpConnection connection;
  InputStream stream;
  /**
   * When set, error holds the message for the failure.
   */
  boolean failed;
  String error;
  int status;
  int codeTable;
}
