/*
 * Stand-in for the dictionary update server (updates-host.example, TCP port 4444). It serves the
 * word files of one folder, laid out as assets/words_definitions (<prefix>/<prefix>_<L>.txt).
 * Messages are JSON objects ended by "\r"; each answer names the method it answers in for_method.
 */
package com.calrolin.standins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class DictionaryUpdateServer {
	private final File folder;
	private final ServerSocket serverSocket;
	private final Thread acceptor;

	public DictionaryUpdateServer(File folder, int port) throws IOException {
		this.folder = folder;
		this.serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptClients, "dictionary-update-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops listening; the port is free again when this returns. */
	public void close() throws IOException, InterruptedException {
		serverSocket.close();
		acceptor.join();
	}

	private void acceptClients() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket client = serverSocket.accept();
				Thread session = new Thread(() -> serve(client), "dictionary-update-client");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			out.write("welcome to the dictionary update server\r".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			StringBuilder message = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (c != '\r') {
					message.append((char) c);
				} else if (message.length() > 0) {
					out.write((answer(message.toString()) + "\r").getBytes(StandardCharsets.US_ASCII));
					out.flush();
					message.setLength(0);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The answer to one request. */
	String answer(String request) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject message = new JSONObject(request);
			String method = message.getString("method");
			TreeMap<String, String> sums = fileSums();
			answer.put("for_method", method);
			if (method.equals("check_global_md5")) {
				boolean same = message.getString("global_md5").equalsIgnoreCase(globalSum(sums));
				answer.put("value", same ? "up_to_date" : "need_to_update");
			} else if (method.equals("get_update_files_list")) {
				HashMap<String, String> local = new HashMap<String, String>();
				JSONArray categories = message.getJSONArray("local_files_list");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject files = categories.getJSONObject(i).optJSONObject("files");
					for (Iterator<String> names = files == null ? Collections.<String>emptyIterator() : files.keys(); names.hasNext(); ) {
						String name = names.next();
						local.put(name, files.getString(name));
					}
				}
				JSONArray added = new JSONArray(), updated = new JSONArray(), deleted = new JSONArray();
				for (String name : sums.keySet()) {
					if (!local.containsKey(name)) {
						added.put(name);
					} else if (!local.get(name).equalsIgnoreCase(sums.get(name))) {
						updated.put(name);
					}
				}
				for (String name : local.keySet()) {
					if (!sums.containsKey(name)) {
						deleted.put(name);
					}
				}
				answer.put("to_be_added", added).put("to_be_updated", updated).put("to_be_deleted", deleted);
			} else if (method.equals("get_file")) {
				String fileName = message.getString("value");
				File file = wordFile(fileName);
				if (file == null) {
					return error(404, "no such file: " + fileName);
				}
				answer.put("for_file_name", fileName);
				answer.put("value", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
			} else {
				return error(400, "unknown method: " + method);
			}
			return answer.toString();
		} catch (JSONException | IOException e) {
			return error(400, "bad request: " + e.getMessage());
		}
	}

	private static String error(int code, String description) {
		try {
			return new JSONObject().put("for_method", "error").put("code", "" + code).put("description", description).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The served file with that name ("nomi_A.txt" is nomi/nomi_A.txt), or null. */
	private File wordFile(String fileName) {
		int underscore = fileName.lastIndexOf('_');
		if (underscore <= 0 || fileName.contains("/") || fileName.contains("..")) {
			return null;
		}
		File file = new File(new File(folder, fileName.substring(0, underscore)), fileName);
		return file.isFile() ? file : null;
	}

	/**
	 * Each served file's sum, by name without ".txt": the MD5 of that name followed by the MD5 of
	 * the file's content, both in upper-case hex.
	 */
	TreeMap<String, String> fileSums() throws IOException {
		TreeMap<String, String> sums = new TreeMap<String, String>();
		File[] categories = folder.listFiles(File::isDirectory);
		for (File category : categories == null ? new File[0] : categories) {
			File[] files = category.listFiles(File::isFile);
			for (File file : files == null ? new File[0] : files) {
				String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
				String contentSum = md5(Files.readAllBytes(file.toPath()));
				sums.put(name, md5((name + contentSum).getBytes(StandardCharsets.US_ASCII)));
			}
		}
		return sums;
	}

	/** The MD5 of all the file sums, sorted and joined. */
	static String globalSum(TreeMap<String, String> sums) {
		ArrayList<String> sorted = new ArrayList<String>(sums.values());
		Collections.sort(sorted);
		return md5(String.join("", sorted).getBytes(StandardCharsets.US_ASCII));
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
