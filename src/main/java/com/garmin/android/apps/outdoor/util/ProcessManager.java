package com.garmin.android.apps.outdoor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Runs one external process synchronously, blocking the calling thread until its output is drained
 * and it exits.
 */
public class ProcessManager {
	/**
	 * Starts a process, feeds input to its stdin,
	 * and returns its stdout and stderr's output.
	 * @param progParams an array describing the process to be started and its parameters.
	 * @param input a byte array to be fed to the underlying process's stdin.
	 * @return the process's output on stdout and stderr. If an error occurred,
	 * 		   the output may be partial and/or empty arrays may be returned.
	 */
	public static byte[][] createNewProcessWithInputOutput(
			String[] progParams, byte[] input) {
		// The process's stdout.
        InputStream procStdOut = null;
        // The process's stderr.
        InputStream procStdErr = null;
        // The buffer for read operations over stdout and stderr. 
        byte[] buf = new byte[1024];
        // Index 0 holds stdout and index 1 holds stderr. Both are non-null even after an
        // IOException or an interruption.
        byte[] stdOutAndErr[] = new byte[2][];
        ByteBuffer outVect = ByteBuffer.allocate(buf.length);
        ByteBuffer errVect = ByteBuffer.allocate(buf.length);
        byte tmp[];
        
		try {
			// Start the process
			Process process = new ProcessBuilder(progParams).start();
			
			OutputStream procStdIn = process.getOutputStream(); 
	        procStdOut = process.getInputStream();
	        procStdErr = process.getErrorStream();
	        
	        byte[] gc = input;

	        // Pipe the input to the process's stdin
	        int off = 0, len = gc.length;
			procStdIn.write(gc, off, len);
        	
	        // Closing stdin sends end-of-file, which a process reading its whole input needs
	        // before it can finish.
	        procStdIn.close();
	        int position;
	        // Let procStdOut buffer's size grow as necessary.
	        int i, sizeChange;
	        // stdout is read to end of stream before any of stderr is read.
	        while ((position = procStdOut.read(buf, 0, buf.length)) > 0) {
	        	sizeChange = outVect.position() + position;
	        	if (sizeChange > buf.length) {
	        		tmp = buf;
	        		buf = new byte[tmp.length + tmp.length];
	        		// The output so far moves to the larger buffer; the bytes just read stay in buf.
	        		outVect = ByteBuffer.allocate(buf.length).put(outVect.flip());
	        		for (i = 0; i < tmp.length; i++) {
	        			buf[i] = tmp[i];
	        		}
	        	}
	            outVect.put(buf, 0, position);
	        }
	        procStdOut.close();
	        
	        // Let procStdErr buffer's size grow as necessary.
	        while ((position = procStdErr.read(buf, 0, buf.length)) > 0) {
	        	sizeChange = errVect.position() + position;
	        	// buf may have grown with stdout, so errVect's own size is what must hold the bytes.
	        	if (sizeChange > errVect.capacity()) {
	        		tmp = buf;
	        		buf = new byte[tmp.length + tmp.length];
	        		errVect = ByteBuffer.allocate(buf.length).put(errVect.flip());
	        		for (i = 0; i < tmp.length; i++) {
	        			buf[i] = tmp[i];
	        		}
	        	}
	        	errVect.put(buf, 0, position);
	        }
	        procStdErr.close();
	        
			// The exit status is not returned, only the captured output.
			process.waitFor();
		} catch (IOException e) {
			//TODO log the error.
			e.printStackTrace();
		} catch (InterruptedException e) {
			//TODO log the error.
			e.printStackTrace();
		}
		
		// Final trimming
		tmp = outVect.array();
		// Copies out only the bytes written so far, so a failure part-way returns whatever had
		// been collected.
		byte[] stdOut = new byte[outVect.position()]; 
		for (int i = 0; i < stdOut.length; i++)
			stdOut[i] = tmp[i];
		
		tmp = errVect.array();
		byte[] stdErr = new byte[errVect.position()]; 
		for (int i = 0; i < stdErr.length; i++)
			stdErr[i] = tmp[i];
	
		stdOutAndErr[0] = stdOut;
		stdOutAndErr[1] = stdErr;
		
		return stdOutAndErr;
	}

}
