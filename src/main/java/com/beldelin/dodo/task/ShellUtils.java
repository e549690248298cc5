/*
 * Runs commands through a shell process and checks for a setuid su binary. runCommand starts the
 * given shell and writes each command to its stdin as a line. It then closes stdin and reads all
 * of stdout into the returned string. isRooted uses it to list su in every PATH directory.
 */
package com.beldelin.dodo.task;

import android.text.TextUtils;

import com.beldelin.log.Logger;
import com.beldelin.util.IoUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShellUtils {

	public static String runCommand(String shellPath, String[] cmdArray) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(shellPath);
			DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
			if (cmdArray != null) {
				int i = 0;
				while (i < cmdArray.length) {
					String cmd = cmdArray[i];
					Logger.info("AndroidRuntime", "command: " + cmd);
					outputStream.writeBytes(cmd + "\n");
					i++;
				}
				outputStream.flush();
			}
			// Closing stdin ends the shell's input, so the shell can finish and readLine
			// eventually returns null.
			IoUtils.closeQuietly(outputStream);
			InputStream inStream = process.getInputStream();
			InputStreamReader inStreamReader = new InputStreamReader(inStream);
			BufferedReader bufferedReader = new BufferedReader(inStreamReader);
			
			while(true) {
				String line = bufferedReader.readLine();
				if(line == null) {
					break;
				}
				stringBuilder.append(line + "\n");
			}
			
			IoUtils.closeQuietly(bufferedReader);
			IoUtils.closeQuietly(inStreamReader);
			IoUtils.closeQuietly(inStream);
			process.destroy();
		} catch (IOException e) {
			// On an I/O failure, whatever output was read so far is returned.
			e.printStackTrace();
		}

		return stringBuilder.toString();
	}
	public static boolean isRooted() {
		boolean isRooted = false;
		String path = System.getenv("PATH");
		if(!TextUtils.isEmpty(path)) {
			String[] dirs = path.split(":");
			if(dirs != null) {
				List<String> commands = new ArrayList<String>();
				for(int i=0; i<dirs.length; i++) {
					// 2>&1 merges errors into stdout, so a missing file's message is captured too,
					// but it will not match the permission string.
					commands.add("ls -l "+ dirs[i] + "/su 2>&1");
				}
				commands.add("exit");
				String outputString = runCommand("/system/bin/sh", commands.toArray(new String[0]));
				// Rooted only if some listing shows this exact setuid/setgid mode string with root
				// owner and group and this spacing.
				if(!TextUtils.isEmpty(outputString) && outputString.contains("-rwsr-sr-x root     root")) {
					isRooted = true;
				}
			}
		}
		return isRooted;
	}
}
