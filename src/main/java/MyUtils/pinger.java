package MyUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

public class pinger
{	 
    /**
     * Returns 0 when the last number before "loss" is 0, 1 otherwise, and 2 if no "loss" word is
     * seen or the command fails.
     */
    public static int WinPingHostAlive(String host_name) 
    {    
    	double last_number = -1;
    	Process p = null;
    	
    	try 
        {
    		// issue a command to Windows
    		p = Runtime.getRuntime().exec(new String[] {"fping", host_name, "-n", "2", "-w", "1000"});
    		
    		// get the output stream
    		StreamTokenizer in = new StreamTokenizer(new InputStreamReader(p.getInputStream()));
    		
    		// Ping's output looks like:
    		//
    		//		   Pinging 192.168.1.2 with 32 bytes of data:
    		//
    		//		   Reply from 192.168.1.2: bytes=32 time=297ms TTL=64
    		//		   Reply from 192.168.1.2: bytes=32 time=1ms TTL=255
    		//		   
    		//		   Ping statistics for 192.168.1.2:
    		//		    Packets: Sent = 8, Received = 8, Lost = 0 (0% loss),
    		//		   Approximate round trip times in milli-seconds:
    		//		    Minimum = 1ms, Maximum = 297ms, Average = 249ms
    		while (in.nextToken() != StreamTokenizer.TT_EOF) 
    		{
    			if (in.ttype == StreamTokenizer.TT_WORD) 
    			{
    				if (in.sval.equalsIgnoreCase("loss"))
    				{
    					// The number read just before "loss" is the loss percentage, so 0 means
    					// every reply came back.
    					if(last_number == 0)
    		        		return 0;
    		        	else 
    		        		return 1;    			
    				}
    			} 
    			else if (in.ttype == StreamTokenizer.TT_NUMBER) 
    			{
    				last_number = in.nval;
    			}
    		}
    	} 
    	catch (IOException e) 
    	{
    		System.out.println("I/O exception caught!");
    	}
    	finally
    	{
    		// release the output pipe and the process, on the early returns too
    		if (p != null)
    		{
    			try { p.getInputStream().close(); } catch (IOException e) { }
    			p.destroy();
    		}
    	}
    	
    	return 2;
    }
    
    /**
     * Returns ping's exit code, 0 when the host answered, or 2 if the command could not run.
     */
    public static int UnixPingHostAlive(String host_name) 
    {
    	int ret_val = 2;
    
    	try 
        {
    		Process p = Runtime.getRuntime().exec(new String[] {"ping", host_name, "-c", "2"});
    		// The process must finish before exitValue can be read.
    		p.waitFor();
    		ret_val = p.exitValue();
        }
    	catch (Exception e) 
        {
        	e.printStackTrace();	
        }
    
    	return ret_val;
    }
}
