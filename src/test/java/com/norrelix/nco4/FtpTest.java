package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Utils' FTP transfers against an FTP server on this machine (port 21, as Utils uses). */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    /**
     * Each test gets its own folder, removed afterwards, for the server home and local files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FtpServer server;
    private File home;

    /**
     * The password is a parameter so one test can set the one Utils logs in with and another can
     * set a different one. WritePermission lets uploads create files in the home folder.
     */
    private void startServer(String password) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("userdata");
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @Before
    public void setUp() throws Exception {
        home = folder.newFolder("ftp-home");
        Utils.ServerIP = "127.0.0.1";
        Utils.FTPStatus = null;
    }

    @After
    public void tearDown() {
        // The second test stops the server itself and sets the field to null.
        if (server != null) server.stop();
    }

    @Test
    public void filesGoUpAndDownAndQuestionFoldersAreListed() throws Exception {
        startServer("FTP_PASSWORD");
        File local = folder.newFile("answers.txt");
        Files.write(local.toPath(), "CPU\nMonitor\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(Utils.forceUploadFTPFile("uploaded.txt", local.getAbsolutePath()));
        assertEquals("CPU\nMonitor\n", new String(Files.readAllBytes(new File(home, "uploaded.txt").toPath()), StandardCharsets.UTF_8));
        // Uploading into a folder that does not exist returns false.
        assertFalse(Utils.forceUploadFTPFile("no-such-folder/uploaded.txt", local.getAbsolutePath()));

        new File(home, "class4/Questions/paperA").mkdirs();
        new File(home, "class4/Questions/paperB").mkdirs();
        Files.write(new File(home, "class4/Questions/readme.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // The trailing space is left in the group name; the listing below still finds
        // class4/Questions.
        Utils.GroupName = "class4 ";
        FTPClient ftp = new FTPClient();
        assertTrue(Utils.loginFTP(ftp));
        File downloaded = new File(folder.getRoot(), "downloaded.txt");
        assertTrue(Utils.downloadFTPFilegivenClient(ftp, "uploaded.txt", downloaded.getAbsolutePath()));
        assertEquals("CPU\nMonitor\n", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        File missing = new File(folder.getRoot(), "missing.txt");
        // A failed download returns false and leaves no local file.
        assertFalse(Utils.downloadFTPFilegivenClient(ftp, "missing.txt", missing.getAbsolutePath()));
        assertFalse(missing.exists());
        String folders = new Utils().retrieveQuestionFolders(ftp);
        // Only the two folders are listed, each ending in a newline; readme.txt is left out.
        assertEquals(2, folders.split("\n").length);
        assertTrue(folders, folders.contains("paperA\n") && folders.contains("paperB\n"));
        Utils.logoutFTP(ftp);
        // Logout also disconnects the client.
        assertFalse(ftp.isConnected());
    }

    @Test
    public void wrongPasswordOrNoServerFailsTheLogin() throws Exception {
        startServer("another-password");
        // A wrong password and an unreachable server both return false with the same status text.
        assertFalse(Utils.loginFTP(new FTPClient()));
        assertEquals("Invalid ID or password", Utils.FTPStatus);
        server.stop();
        server = null;
        Utils.FTPStatus = null;
        assertFalse(Utils.loginFTP(new FTPClient()));
        assertEquals("Invalid ID or password", Utils.FTPStatus);
    }
}
