/*
 * Runs shell commands on background threads and copies each line of their standard output into a
 * text-editor window. Execute and ExecuteFromFile each start a new thread running a
 * ConsoleProcessThread. That runnable launches sh in the given folder and writes either the
 * command or an "sh <script>" line to the shell's stdin. It then registers itself with the console
 * through AssociateProcess, so the console can call StopExecution to end the reading loop.
 */
package com.torratia.windows;

import android.util.Log;

import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.LocalFileItem;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellExecutor
{
	public static void Execute(String command,FileItem dir,WTextEditorWindow console_output)
	{
		// Returns at once, without waiting for the shell; output arrives later through the
		// console.
		Thread t=new Thread(new ConsoleProcessThread(command,dir,console_output));
		t.start();
	}

	public static void ExecuteFromFile(FileItem file,WTextEditorWindow console_output)
	{
		Thread t=new Thread(new ConsoleProcessThread(file,console_output));
		t.start();
	}
	public static class ConsoleProcessThread implements Runnable
	{
		/**
		 * Chooses which input run sends: m_FilePath when true, m_Command when false.
		 */
		boolean		m_FromFile=false;
		private FileItem	m_CurDir;
		private FileItem	m_FilePath;
		private String		m_Command;
		private WTextEditorWindow	m_Console;
		/**
		 * Volatile because StopExecution is called from another thread while run's loop reads the
		 * flag.
		 */
		private volatile boolean	m_Stopped=false;
		
		public ConsoleProcessThread(FileItem file,WTextEditorWindow console_output)
		{
			m_FilePath=file;
			// The script's own folder becomes the shell's working directory.
			m_CurDir=file.GetParentDir();
			m_Console=console_output;
			m_FromFile=true;
		}
		public ConsoleProcessThread(String command,FileItem dir_file,WTextEditorWindow console_output)
		{
			m_Command=command;
			m_CurDir=dir_file;
			m_Console=console_output;
			m_FromFile=false;
		}
		@Override
		public void run()
		{
			Process proc=null;
			try
			{
				Runtime rt = Runtime.getRuntime();
				
				File cur_dir_file=null;
				// Only a local folder becomes the working directory; for any other FileItem
				// cur_dir_file stays null, and Runtime.exec then uses the current process's
				// directory.
				if (m_CurDir instanceof LocalFileItem)
					cur_dir_file=new File(m_CurDir.GetPath());
				if (m_FromFile)
				{
		            proc = rt.exec("sh",null,cur_dir_file);
					DataOutputStream outs = new DataOutputStream(proc.getOutputStream());
		            outs.writeBytes("sh \""+m_FilePath.GetPath()+"\"");
		            // Closing stdin gives the shell end of input, so it exits after the command
		            // instead of waiting for more.
		            outs.close();
				}
				else
				{
			        proc=rt.exec("sh",null,cur_dir_file);
					DataOutputStream outs = new DataOutputStream(proc.getOutputStream());
			        outs.writeBytes(m_Command);
			        outs.close();
				}
		        m_Console.AssociateProcess(this);
		        // Error output is read and dropped on its own thread, so a full error pipe never
		        // blocks the shell.
		        final InputStream es = proc.getErrorStream();
		        new Thread(new Runnable()
		        {
		        	public void run()
		        	{
		        		byte[] buf=new byte[1024];
		        		try
		        		{
		        			while (es.read(buf) != -1);
		        		}
		        		catch (IOException e)
		        		{
		        		}
		        	}
		        }).start();
		        InputStream is = proc.getInputStream();
		        InputStreamReader isr = new InputStreamReader(is);
		        BufferedReader br = new BufferedReader(isr);
		          
		        String line = null;
		        // The stop flag is checked only after a line is read, so a stop takes effect when
		        // the next line arrives or output ends; the loop also ends when the shell exits
		        // and closes its output.
		        while ( (line = br.readLine()) != null && !m_Stopped)
		        {
		        	m_Console.AppendText(line+"\n",4000);
		        	Log.d("Shell", ""+line);
		        }
		        br.close();
		        // Runs after a normal finish or a stop, so a stopped shell is killed here.
		        proc.destroy();
			} catch (Throwable t1) {
				t1.printStackTrace();
				// A failed start or read leaves no shell running.
				if (proc != null)
					proc.destroy();
			};
		}
	      
		public void StopExecution()
		{
			m_Stopped=true;
		}
		
	}

	
}
