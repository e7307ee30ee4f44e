package com.android.jalnelix.zeus.dync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks that a downloaded bundle archive is signed with the app's own signature: the signers of the
 * archive's (v1, JAR) signature, verified entry by entry, against the app's signatures that the
 * PackageManager reports.
 */
public class BundleSignatureVerifier {

    /**
     * Any exception, such as an unknown package, an unreadable archive or an entry whose digest
     * fails, is logged and returns false.
     */
    public static boolean verify(Context context, String archivePath) {
        try {
            Signature[] app = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Set<Signature> archive = archiveSignatures(archivePath);
            // Set equality requires exactly the app's signers, no more and no fewer. An archive
            // with no checked entries gives null and fails.
            return app != null && app.length > 0 && archive != null && archive.equals(new HashSet<>(Arrays.asList(app)));
        } catch (Exception e) {
            Log.w(BundleUpdateUtil.LOG_TAG, "signature check of " + archivePath + " failed", e);
            return false;
        }
    }

    /** The signers that every entry of the archive has, or null when an entry is unsigned or signed otherwise. */
    private static Set<Signature> archiveSignatures(String path) throws Exception {
        Set<Signature> signers = null;
        byte[] buffer = new byte[8192];
        // The true argument turns on verification, which getCertificates below depends on.
        try (JarFile jar = new JarFile(path, true)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // META-INF holds the signature files themselves, which are not signed entries.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // reading the entry whole checks its digest (a SecurityException when it does not match)
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // read through
                    }
                }
                // Certificates are available only after the entry has been read to the end. Null
                // means the entry is unsigned.
                Certificate[] certificates = entry.getCertificates();
                if (certificates == null) {
                    return null;
                }
                Set<Signature> entrySigners = new HashSet<>();
                for (Certificate certificate : certificates) {
                    entrySigners.add(new Signature(certificate.getEncoded()));
                }
                // Every entry must have the same signers as the first one, and any difference
                // rejects the archive.
                if (signers != null && !signers.equals(entrySigners)) {
                    return null;
                }
                signers = entrySigners;
            }
        }
        return signers;
    }
}
