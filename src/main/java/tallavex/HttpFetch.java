package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * One HTTP read for UiPainter: t the connection, s3 its stream, r2 the response code, e2 the code
 * table for the bytes read; o is set on failure, with the message in eh.
 */
class HttpFetch
{
  HttpConnection t;
  InputStream s3;
  boolean o;
  String eh;
  int r2;
  int e2;
}
