/*
 * Serves files from a FileResolver over HTTP, translating byte ranges into a seek on a
 * SeekableInputStream and a fixed-length response body. Plain requests become a range from 0 to
 * the end. The returned number is the file's full length from the resolver, or 0 when it cannot be
 * found.
 */
package com.quanerel.audioengine.mobile;

import com.quanerel.audioengine.io.FileResolver;
import com.quanerel.audioengine.io.SeekableInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class SimpleStreamingWebServer extends SimpleWebServer {

  private static final String TAG = "SimpleStreamingWebServer";
  protected FileResolver resolver;

  public SimpleStreamingWebServer(int port, FileResolver resolver) throws IOException {
    super(port);
    this.resolver = resolver;
  }

  @Override
  public long handleRequest(HttpRequest request, HttpResponse response, HttpContext context) {
    //Send to handleRangeRequest
    QuanerelLog.i(TAG, "Got regular request, calling range request with entire content length");
    // An end of -1 stands for "to the end of the file" in handleRangeRequest.
    return handleRangeRequest(request, response, context, 0, -1);
  }

  @Override
  public long handleRangeRequest(HttpRequest request, HttpResponse response, HttpContext context, long start, long end) {
    //Get length of file
    if (end == -1 || start == -1) {
      try {
        long length = resolver.getLength(request.getRequestLine().getUri());
        // A suffix range (start -1) asks for the last "end" bytes.
        start = start == -1 ? Math.max(0, length - end) : start;
        end = length;
      } catch (Exception e) {
        response.setStatusCode(404);
        // No body is set when the length lookup fails.
        return 0;
      }
    } else {
      // A closed range has an inclusive end, so 0-499 becomes an exclusive end of 500 and a body
      // of 500 bytes.
      end += 1;
    }

    //Build response
    response.setStatusCode(200);
    InputStreamEntity body;

    try {
      //Get SeekableInputStream from the FileResolver
      SeekableInputStream is = resolver.getSeekableInputStream(request.getRequestLine().getUri());
      //Seek to start
      try {
        is.seekTo(start);
      } catch (Exception e) {
        is.close();
        // Closing first keeps the stream from leaking; the rethrow lands in the catches below,
        // giving 404 or 500.
        throw e;
      }

      //Set entity
      body = new InputStreamEntity(is, end - start);
      response.setEntity(body);
    } catch (UnsupportedEncodingException e) {
      QuanerelLog.e(TAG, "UnsupportedEncodingException: " + e.getMessage());
      response.setStatusCode(500);
    } catch (FileNotFoundException fnfe) {
      QuanerelLog.e(TAG, "FileNotFound returing 404");
      response.setStatusCode(404);
    } catch (Exception e) {
      QuanerelLog.e(TAG, "Unexpected exception returing 500. " + e.getMessage());
      response.setStatusCode(500);
    }

    //Return the length
    long contentLength = 0;
    try {
      // Looked up again, so the caller gets the full file length rather than the number of bytes
      // in this range.
      contentLength = resolver.getLength(request.getRequestLine().getUri());
    } catch (Exception e) {
      //Length unknown, return 0
    }
    return contentLength;
  }

}
