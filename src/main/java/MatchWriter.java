/*
 * Writes a running log of match events to a file in an internal folder of the application store.
 * When a match ends, it renames that file after both players. recordEvent chooses its action by
 * command number: 8 and 17 start a file named after the opponent, and 6 and unlisted commands
 * append a line, opening a fallback NA.match if no file is open. Commands 9 and 10 close and
 * rename the file, and 16 only closes it. The writer, resource, matchName and the inherited player
 * names carry state from one call to the next.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends match events as "cmd:name:other" lines to a file under "internal". lastEvent and lastName
 * hold the previous command and name.
 */
public final class MatchWriter extends PlayerDefaults {
	
	private String 			matchName;
	private Resource		resource;
	public boolean			matchSaved = false;
	private Writer			writer;
	private Resource		store;
	
	/**
	 * Creates the internal folder up front so that later files under /internal/ have a place to
	 * go. An IOException here is only printed.
	 */
	public MatchWriter() {
		store = AppContext.getInstance();
		matchName = "";
		
		try {
			Resource dir = store.createChild("internal");
			if (!dir.isDirectory()) {
				dir.toFile().mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rejects ".", ".." and any name that contains a slash, a backslash or the platform separator.
	 * A name built from a player's name can therefore only address a file directly inside
	 * /internal/.
	 */
	private Resource internalChild(String name) throws IOException {
		if (name != null && (".".equals(name) || "..".equals(name) || name.indexOf('/') >= 0
				|| name.indexOf('\\') >= 0 || name.indexOf(File.separatorChar) >= 0))
			throw new IOException("Invalid match file name: " + name);
		return store.createChild("/internal/" + name);
	}
	
	public synchronized final void recordEvent(int cmd, String player, String otherUser) {
		// "?" stands for the last known name
		if (player.equals("?"))
			player = lastName;
		// Drops an event identical to the previous one: a second recordEvent(9, "bob", x) right
		// after the first returns here without writing. The check runs after "?" has been
		// replaced, so "?" matches the name it stands for.
		if (this.lastEvent == cmd && lastName.equals(player))
			return;
		
		// Cleared for every event that passes the duplicate check. Only a completed command 9 sets
		// it again.
		matchSaved = false;
		try {
			switch (cmd) {
			case 6:
				if ("".equals(matchName) || writer == null) {
					matchName = "NA.match";
					resource = store.createChild("/internal/" + matchName);
					writer = new BufferedWriter(new OutputStreamWriter(resource.openOutputStream()));
					writer.write("JavaFIBS internal match representation v1.1\r\n");
				}
				playerOneName = player;
				playerTwoName = otherUser;
				writer.write("" + cmd + ':' + player + ':' + otherUser + "\r\n");
				break;
			case 8:
				playerOneName = "You";
				playerTwoName = player;
				
				matchName = player + ".match";
				resource = internalChild(matchName);
				// A writer still open from an earlier event is closed first.
				if (writer != null)
					writer.close();
				writer = new BufferedWriter(new OutputStreamWriter(resource.openOutputStream()));
				writer.write("JavaFIBS internal match representation v1.1\r\n");
				writer.write("" + cmd + ':' + player + ':' + otherUser + "\r\n");
				break;
			case 9:
				if (!"".equals(matchName) && resource != null) {
					writer.write("" + cmd + ':' + player + ':' + otherUser + "\r\n");
					writer.flush();
					writer.close();
					
					// The file takes its final name from both player names. resource is then
					// pointed at the renamed file, which is what getResource returns.
					String fileName = PlayerInfo.buildMatchFileName(playerOneName, playerTwoName);
					Resource savedResource = internalChild(fileName);
					resource.toFile().renameTo(savedResource.toFile());
					resource = store.fromFile(savedResource.toFile());
					
					matchSaved = true;
					playerOneName = "plyr1";
					playerTwoName = "plyr2";
					matchName = "";
				}
				break;
			case 10:
				// Unlike command 9, this branch leaves resource on the old path and matchSaved
				// false, so getResource still throws after a 10.
				if (!"".equals(matchName) && writer != null) {
					writer.flush();
					writer.close();

					String fileName = PlayerInfo.buildMatchFileName(playerOneName, playerTwoName);
					Resource savedResource = internalChild(fileName);
					if ((resource != null) && (savedResource != null)) {
						resource.toFile().renameTo(savedResource.toFile());
					}

					playerOneName = "plyr1";
					playerTwoName = "plyr2";
					matchName = "";
				}
				break;
			case 16:
				if (!"".equals(matchName) && writer != null) {
					writer.flush();
					writer.close();
				}
				// Closes the file without renaming it. The player names and matchName are reset
				// even when no file was open.
				playerOneName = "plyr1";
				playerTwoName = "plyr2";
				matchName = "";
				break;
			case 17:
				Resource existingResource;
				playerOneName = "You";
				playerTwoName = player;
				
				matchName = player + ".match";
				if (writer != null)
					writer.close();
				if ((existingResource = internalChild(matchName)).isDirectory()) {
					// append to the match file that is already there, which command 9 then renames
					resource = existingResource;
					String name = existingResource.toFile().getAbsoluteFile().toString();
					writer = new BufferedWriter(new FileWriter(name, true));
					break;
				}
				resource = internalChild(matchName);
				writer = new BufferedWriter(new OutputStreamWriter(resource.openOutputStream()));
				writer.write("JavaFIBS internal match representation v1.1\r\n");
				break;
			default:
				if ("".equals(matchName) || writer == null) {
					matchName = "NA.match";
					resource = store.createChild("/internal/" + matchName);
					writer = new BufferedWriter(new OutputStreamWriter(resource.openOutputStream()));
					writer.write("JavaFIBS internal match representation v1.1\r\n");
				}
				writer.write("" + cmd + ':' + player + ':' + otherUser + "\r\n");
				break;
			}
		} catch (IOException e) {
			// Failures are printed and swallowed. The two assignments below still run, so a failed
			// event still counts as the last one for the duplicate check.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.lastEvent = cmd;
		this.lastName = player;
	}
	
	/**
	 * Throws IllegalStateException unless the most recent non-duplicate event was a command 9 that
	 * completed.
	 */
	public final Resource getResource() {
		if (!matchSaved) {
			try {
				throw new IllegalStateException("IResource " + resource.toUrl() + " is not in a valid state.");
			} catch (Exception e) {
				throw new IllegalStateException("IResource is not in a valid state.");
			} 
		}
		return resource;
	}
}
