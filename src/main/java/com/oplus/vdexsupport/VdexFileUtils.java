/*
 * Rewrites a vdex file without its dex section, and builds or splits dm zip archives that hold a
 * primary.vdex and/or a primary.prof entry. In modifyVdexFile, data flows through one buffered
 * input stream in file order: the file header and the four section headers are parsed and checked
 * against the file size. If the dex section is non-empty, the later section offsets are shifted
 * down by its size. The new headers, the checksum bytes and every byte after the dex section are
 * then written into a memory-mapped output file that is sized exactly for the result. The smaller
 * helpers share one fixed layout of four section headers, where the index in the array equals
 * VdexSectionKind.getIndex(). They also rely on the output buffer position and the input stream
 * position staying in step between calls.
 */
package com.oplus.vdexsupport;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.oplus.vdexsupport.VdexSectionHeader.VdexSectionKind;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import vdex.VdexConstants;
import vdex.VdexFileHeader;
import vdex.VdexLog;
import vdex.StringUtils;

/**
 * Convenience functions for vdex support
 */
public class VdexFileUtils {
    /**
     * Returns a path to a freshly created empty file, creating missing parent directories first.
     * Any IOException is logged and turned into a null return, so callers only need a null check.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static Path prepareOutputFile(@NonNull String outputFile) {
        Path outputFilePath = Paths.get(outputFile);
        if (!Files.isDirectory(outputFilePath.getParent())) {
            VdexLog.warnForClass(VdexFileUtils.class, "checkAndCreateOutputFile",
                    String.format("Directory[%s] is not existed, we will create it!",
                            outputFilePath.getParent()));
            try {
                Files.createDirectories(outputFilePath.getParent());
            } catch (IOException e) {
                VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "checkAndCreateOutputFile",
                        String.format("Create Directory[%s] error!", outputFilePath.getParent()),
                        e);
                return null;
            }
        }
        try {
            // An existing file is removed first because Files.createFile fails when the target
            // already exists; this guarantees the result starts empty.
            Files.deleteIfExists(outputFilePath);
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "checkAndCreateOutputFile",
                    String.format("Delete File[%s] error!", outputFilePath), e);
            return null;
        }
        try {
            Files.createFile(outputFilePath);
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "checkAndCreateOutputFile",
                    String.format("Create New File[%s] error!", outputFilePath), e);
            return null;
        }
        return outputFilePath;
    }

    /**
     * Checks the magic, then the version, then that exactly 4 sections are declared, logging only
     * the first failure. The count of 4 matches the fixed array size that checkVdexSectionHeaders
     * and stripDexSectionHeaders work with.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean isVdexFileHeaderValid(@NonNull VdexFileHeader vdexFileHeader) {
        if (!vdexFileHeader.hasVdexMagic()) {
            VdexLog.errorForClass(VdexFileUtils.class, "checkVdexFileHeader",
                    String.format("Check VdexFileHeader magic[%s] is error, it should be magic[%s]",
                            vdexFileHeader.getMagic(), new String(VdexFileHeader.VDEX_MAGIC)));
            return false;
        }
        if (!vdexFileHeader.hasSupportedVersion()) {
            VdexLog.errorForClass(VdexFileUtils.class, "checkVdexFileHeader",
                    String.format(
                            "Check VdexFileHeader version[%s] error, it should be version[%s]",
                            vdexFileHeader.getVersion(), new String(VdexFileHeader.VERSION_BYTES)));
            return false;
        }
        if (vdexFileHeader.getSectionsNumber() != 4) {
            VdexLog.errorForClass(VdexFileUtils.class, "checkVdexFileHeader",
                    String.format("Check VdexFileHeader sectionsNumber[%d] error, it should be %s",
                            vdexFileHeader.getSectionsNumber(), 4));
            return false;
        }
        return true;
    }

    /**
     * Requires exactly four non-null headers whose kinds appear in index order, so that later code
     * can index the array by VdexSectionKind.getIndex(). Each section must end inside the file,
     * and the sizes summed with the header bytes must also fit. For example, sizes 100, 200, 300
     * and 400 pass the final test only if the file is at least 1024 bytes.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean checkVdexSectionHeaders(@NonNull VdexSectionHeader[] vdexSectionHeaders, long fileSizeBytes) {
        if (vdexSectionHeaders.length != 4) {
            VdexLog.errorForClass(VdexFileUtils.class, "checkVdexSectionHeader",
                    String.format(
                            "Check VdexSectionHeader error, section count is %d, it should be %d",
                            vdexSectionHeaders.length, 4));
            return false;
        }
        long sectionsDataSize = 0;
        for (int i = 0; i < 4; i++) {
            if (vdexSectionHeaders[i] == null) {
                VdexLog.errorForClass(VdexFileUtils.class, "checkVdexSectionHeader",
                        String.format(
                                "Check VdexSectionHeader error, SectionHeader[%d] is null", i));
                return false;
            }
            VdexSectionHeader.VdexSectionKind sectionKind = vdexSectionHeaders[i].getSectionKind();
            long sectionOffset = vdexSectionHeaders[i].getSectionOffset();
            long sectionSize = vdexSectionHeaders[i].getSectionSize();

            if (sectionKind == null
                    || sectionKind != VdexSectionHeader.VdexSectionKind.fromIndex(i)) {
                VdexLog.errorForClass(VdexFileUtils.class, "checkVdexSectionHeader",
                        String.format("Check VdexSectionHeader error, SectionHeader[%d]'s sectionKind is %s"
                                        + ", it should be %s",
                                i, sectionKind, VdexSectionHeader.VdexSectionKind.fromIndex(i)));
                return false;
            }
            // Checks each section's end separately. Offset 1000 with size 50 in a 1040-byte file
            // fails, because 1050 > 1040.
            if (sectionOffset + sectionSize > fileSizeBytes) {
                VdexLog.errorForClass(VdexFileUtils.class, "checkVdexSectionHeader",
                        String.format("Check VdexSectionHeader error, SectionHeader[%d]"
                                        + "{sectionOffset=%d, sectionSize=%d} "
                                        + "should be within file size[%d]",
                                i, sectionOffset, sectionSize, fileSizeBytes));
                return false;
            }
            sectionsDataSize += sectionSize;
        }

        // file header (12 bytes) plus section headers (12 bytes)
        if (sectionsDataSize + 12L + 12L
                > fileSizeBytes) {
            VdexLog.errorForClass(VdexFileUtils.class, "checkVdexSectionHeader",
                    String.format("Check VdexSectionHeaders error, all section data size[%d]"
                                    + " exceed file size[%d]",
                            sectionsDataSize, fileSizeBytes));
            return false;
        }

        return true;
    }

    /**
     * Copies the checksum section from the input stream into the output buffer at its current
     * position. The buffer position must already equal the checksum offset, meaning the header
     * bytes written so far end exactly where the section begins. Reading is done with a single
     * read call, so a short read returns false instead of retrying.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean copyChecksumSection(@NonNull InputStream inputStream,
                                              @NonNull MappedByteBuffer outputChecksumBuffer,
                                              long checksumOffset, long checksumSize)
            throws IOException {
        // available() is taken once, before reading. It serves only as a lower bound for how many
        // bytes can be read without blocking.
        final int inputAvailableSize = inputStream.available();
        final int outputChecksumOffset = outputChecksumBuffer.position();
        if (outputChecksumOffset != checksumOffset) {
            VdexLog.errorForClass(VdexFileUtils.class, "copyChecksumSection",
                    String.format("Output position[%d] should equal Checksum offset[%d]",
                            outputChecksumOffset, checksumOffset));
            return false;
        }
        // Checked before allocating, so a checksum size larger than what the stream reports is
        // rejected without reading anything.
        if (inputAvailableSize < checksumSize) {
            VdexLog.errorForClass(VdexFileUtils.class, "copyChecksumSection",
                    String.format("Copy ChecksumSection exception, "
                            + "Input Vdex File available size[%d] < checksumSize[%d]",
                            inputAvailableSize, checksumSize));
            return false;
        }
        byte[] checksumBuf = new byte[(int) checksumSize];
        int readCount = inputStream.read(checksumBuf);
        if (readCount < checksumSize) {
            VdexLog.errorForClass(VdexFileUtils.class, "copyChecksumSection",
                    String.format("Copy ChecksumSection exception, "
                            + "read size[%d] < checksumSize[%d]",
                            inputAvailableSize, checksumSize));
            return false;
        }
        outputChecksumBuffer.put(checksumBuf);
        return true;
    }

    /**
     * Copies the rest of the input into the rest of the mapped buffer in chunks of at most 4096
     * bytes. It stops when the input reports nothing available or the buffer is full. Success
     * means both ran out together, so the input remainder must exactly match the buffer space
     * left. For example, 10000 remaining bytes are copied as 4096, 4096 and 1808.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean copyFileData(@NonNull InputStream inputStream,
                                       @NonNull MappedByteBuffer outFileBuffer)
            throws IOException {
        final byte[] copyBuf = allocateCopyBuffer(outFileBuffer.remaining());
        do {
            int readSize = inputStream.read(copyBuf);
            if (readSize > 0) {
                outFileBuffer.put(copyBuf, 0, readSize);
            }
        } while (inputStream.available() > 0 && outFileBuffer.hasRemaining());

        /**
         * Check all data is copied
         * If read all data we should get inputStream.available() == 0
         * If write all data we should get outFileBuffer.remaining() == 0
         */
        final int availableDataSize = inputStream.available();
        final int remainingBufferSize = outFileBuffer.remaining();
        // A positive value on either side means the sizes did not match. Leftover input means the
        // output was sized too small, and leftover space means the input ended early.
        if (availableDataSize > 0 || remainingBufferSize > 0) {
            VdexLog.errorForClass(VdexFileUtils.class, "copyFileData",
                    String.format("Maybe some error happened, input available[%d], "
                                    + "output remaining[%d]",
                            availableDataSize, remainingBufferSize));
            return false;
        }

        return true;
    }

    /**
     * The caller must already have opened an entry with putNextEntry. The finally block closes the
     * input stream and the current entry even when copying throws, so the next putNextEntry starts
     * cleanly. The method returns true whenever no exception escapes.
     */
    public static boolean writeStreamToZipEntry(@NonNull InputStream inputStream,
                                                @NonNull ZipOutputStream outputStream)
            throws IOException {
        try {
            // The buffer is sized from the first available() value, capped at 4096. If that value
            // is 0, the buffer is empty and the loop body never runs.
            final byte[] copyBuf = allocateCopyBuffer(inputStream.available());
            while (inputStream.available() > 0) {
                int readSize = inputStream.read(copyBuf);
                if (readSize > 0) {
                    outputStream.write(copyBuf, 0, readSize);
                }
            }
        } finally {
            inputStream.close();
            outputStream.closeEntry();
        }
        return true;
    }

    /**
     * Packs a vdex file and/or a profile file into a dm zip whose entries are STORED uncompressed.
     * A null or empty path just leaves that entry out. A named file that is missing makes the
     * method fail, and a file of zero bytes is skipped. At least one entry must remain. The vdex
     * entry is always written before the profile entry.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean createDmFile(String inputVdexFilePath,
                                       String inputProfileFilePath,
                                       @NonNull String outputDmFilePath) {
        Path inputVdexFile = null;
        boolean toCreateVdex = false;
        long inputVdexFileSize = 0;
        long inputVdexFileCrc = 0;
        try {
            if (!StringUtils.isEmpty(inputVdexFilePath)) {
                inputVdexFile = Paths.get(inputVdexFilePath);
                // Files.size throws for a missing file, which leads to a logged false return
                // rather than silently skipping the entry.
                inputVdexFileSize = Files.size(inputVdexFile);
            }
            if (inputVdexFile != null && inputVdexFileSize > 0) {
                // Size and CRC are computed before the zip is opened because STORED entries need
                // both set ahead of putNextEntry.
                inputVdexFileCrc = computeFileCrc(inputVdexFile);
                toCreateVdex = true;
            }
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "createDmFile",
                    String.format("Prepare inputVdex[%s]"
                                    + " error, inputVdexFilePath=%s,"
                                    + " inputVdexFileSize=%d, Please check it!",
                            inputVdexFilePath, inputVdexFile, inputVdexFileSize),
                    e);
            return false;
        }

        Path inputProfileFile = null;
        boolean toCreateProfile = false;
        long inputProfileFileSize = 0;
        long inputProfileFileCrc = 0;
        try {
            if (!StringUtils.isEmpty(inputProfileFilePath)) {
                inputProfileFile = Paths.get(inputProfileFilePath);
                inputProfileFileSize = Files.size(inputProfileFile);
            }
            if (inputProfileFile != null && inputProfileFileSize > 0) {
                inputProfileFileCrc = computeFileCrc(inputProfileFile);
                toCreateProfile = true;
            }
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "createDmFile",
                    String.format("Prepare inputProfile[%s]"
                                    + " error, inputProfileFilePath=%s,"
                                    + " inputProfileFileSize=%d, Please check it!",
                            inputProfileFilePath, inputProfileFile, inputProfileFileSize),
                    e);
            return false;
        }

        if (!toCreateVdex && !toCreateProfile) {
            VdexLog.errorForClass(VdexFileUtils.class, "createDmFile",
                    String.format("inputVdex[%s] and inputProfile[%s] couldn't all be empty!",
                            inputVdexFilePath, inputProfileFilePath));
            return false;
        }

        // The output is created only after both inputs pass their checks, so an earlier failure
        // leaves any existing output file untouched.
        Path outputDmFile = prepareOutputFile(outputDmFilePath);
        if (outputDmFile == null) {
            return false;
        }
        try (final ZipOutputStream zipOS = new ZipOutputStream(Files.newOutputStream(outputDmFile))) {
            // With STORED, ZipOutputStream throws ZipException from putNextEntry if size or CRC is
            // missing. On closeEntry it checks the written bytes against the preset size and CRC,
            // so a file that changed since the CRC was computed makes the method fail.
            zipOS.setMethod(ZipOutputStream.STORED);
            if (toCreateVdex) {
                final ZipEntry vdexEntry = new ZipEntry("primary.vdex");
                vdexEntry.setSize(inputVdexFileSize);
                vdexEntry.setCrc(inputVdexFileCrc);
                zipOS.putNextEntry(vdexEntry);
                Files.copy(inputVdexFile, zipOS);
                zipOS.closeEntry();
            }
            if (toCreateProfile) {
                final ZipEntry profileEntry = new ZipEntry("primary.prof");
                profileEntry.setSize(inputProfileFileSize);
                profileEntry.setCrc(inputProfileFileCrc);
                zipOS.putNextEntry(profileEntry);
                Files.copy(inputProfileFile, zipOS);
                zipOS.closeEntry();
            }
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "createDmFile",
                    String.format("Exception happened when create dm file[%s]", outputDmFilePath), e);
            return false;
        }
        return true;
    }

    /**
     * Extracts primary.prof from the input dm to outputProfFile, replacing any file already there.
     * It then writes outputDmFile as a copy of every other entry. It returns false, without
     * writing any output, when the input is missing or has no profile entry, and returns false on
     * any exception.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean getAndDelDmProf(@NonNull String inputDmFile,
                                          @NonNull String outputProfFile,
                                          @NonNull String outputDmFile) {
        VdexLog.debug(VdexFileUtils.class, "getAndDelDmProf",
                String.format("inputDmFile=%s, outputProfFile=%s, outputDmFile=%s",
                        inputDmFile, outputProfFile, outputDmFile));
        final Path inputDmPath = Paths.get(inputDmFile);
        final Path profilePath = Paths.get(outputProfFile);
        final Path outputDmPath = Paths.get(outputDmFile);

        if (!Files.exists(inputDmPath)) {
            VdexLog.errorForClass(VdexFileUtils.class, "getAndDelDmProf",
                    String.format("The inputDmFile[%s] is not existed, please check it!",
                            inputDmFile));
            return false;
        }
        try (final ZipFile zipFile = new ZipFile(inputDmPath.toFile())) {
            final ZipEntry profileEntry = zipFile.getEntry("primary.prof");
            if (profileEntry == null) {
                VdexLog.errorForClass(VdexFileUtils.class, "getAndDelDmProf",
                        String.format("Dm file[%s] don't have ZipEntry[%s],"
                                        + " will not deal this dm file.",
                                inputDmFile, "primary.prof"));
                return false;
            }
            // The old output dm is deleted only after the profile entry is known to exist, so a dm
            // without a profile leaves the previous output in place.
            Files.deleteIfExists(outputDmPath);
            try (final InputStream profileInputStream = zipFile.getInputStream(profileEntry);
                final ZipOutputStream outputZipOutputStream = new ZipOutputStream(
                    Files.newOutputStream(outputDmPath))) {
                Files.copy(profileInputStream, profilePath, StandardCopyOption.REPLACE_EXISTING);

                /**
                 * Copy every ZipEntry except primary.prof
                 */
                Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
                while (entryEnumeration.hasMoreElements()) {
                    ZipEntry entry = entryEnumeration.nextElement();
                    // The profile entry is dropped here; every other entry is copied with its
                    // original ZipEntry metadata, except the compressed size, which is recomputed.
                    if ("primary.prof".equals(entry.getName())) {
                        continue;
                    }
                    entry.setCompressedSize(-1);
                    outputZipOutputStream.putNextEntry(entry);
                    // writeStreamToZipEntry closes both the entry's input stream and the output
                    // entry, which is what lets the loop call putNextEntry again on the next pass.
                    writeStreamToZipEntry(zipFile.getInputStream(entry), outputZipOutputStream);
                }
            }
        } catch (Exception e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "getAndDelDmProf",
                    String.format("Exception happened when deal dm file[%s]", inputDmFile), e);
            return false;
        }
        return true;
    }

    /**
     * compute whole file Crc
     *
     * @return crc
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static long computeFileCrc(@NonNull Path filePath) throws IOException {
        // Streams the file through CRC32 using a buffer of at most 4096 bytes. The loop ends when
        // read returns -1 at end of file. For an empty file, the buffer has length 0, read returns
        // 0, and the result is the CRC of no data, which is 0.
        final CRC32 crc32 = new CRC32();
        final byte[] copyBuf = allocateCopyBuffer((int) Files.size(filePath));
        try (final InputStream inputStream = new BufferedInputStream(Files.newInputStream(filePath))) {
            int readSize;
            while ((readSize = inputStream.read(copyBuf)) > 0) {
                crc32.update(copyBuf, 0, readSize);
            }
        }
        return crc32.getValue();
    }

    /**
     * get Vdex File version
     *
     * @return version
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static String getVdexVersion(@NonNull FileDescriptor inputVdexFD) {
        // Reads from the descriptor's current position, so the 12-byte minimum and the parsed
        // header are relative to that position. Closing this FileInputStream also closes the
        // descriptor that was passed in. Both a short input and an IOException give null.
        try (InputStream inputStream = new FileInputStream(inputVdexFD)) {
            final int inputAvailableSize = inputStream.available();
            if (inputAvailableSize < 12) {
                VdexLog.errorForClass(VdexFileUtils.class, "getVdexVersion",
                        "Input Vdex File available size < 12");
                return null;
            }
            final VdexFileHeader vdexFileHeader = VdexFileHeader.parse(inputStream);
            return vdexFileHeader.getVersion();
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "getVdexVersion",
                    "Read input vdex file error", e);
            return null;
        }
    }

    /**
     * Returns true only for a header whose kind is DEX_FILE_SECTION and whose size is non-zero. A
     * header of any other kind gives false whatever its size.
     */
    public static boolean hasNonEmptyDexSection(@NonNull VdexSectionHeader dexSectionHeader) {
        return dexSectionHeader.getSectionKind() == VdexSectionKind.DEX_FILE_SECTION &&
                dexSectionHeader.getSectionSize() != 0;
    }

    /**
     * Both versions only need to appear in VdexConstants.SUPPORTED_VERSIONS; they do not have to
     * be equal.
     */
    public static boolean isSupportedPair(@NonNull String inputVdexVersion,
                                          @NonNull String outputVdexVersion) {
        final List<String> supportedVersions = Arrays.asList(VdexConstants.SUPPORTED_VERSIONS);
        return supportedVersions.contains(inputVdexVersion) &&
                supportedVersions.contains(outputVdexVersion);
    }

    /**
     * Writes to outputVdexFilePath a copy of the input vdex with its dex section removed, or an
     * unchanged copy when that section is empty. Each step returns false on failure. The output
     * file, which prepareOutputFile has already created, is not removed on a failed return.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean modifyVdexFile(@NonNull FileDescriptor inputVdexFD,
                                         @NonNull String outputVdexFilePath) {
        VdexLog.debug(VdexFileUtils.class, "modifyVdexFile",
                String.format("inputVdexFD=%s, outputVdexPath=%s",
                        inputVdexFD, outputVdexFilePath));
        final Path outputVdexFile = prepareOutputFile(outputVdexFilePath);
        if (outputVdexFile == null) {
            return false;
        }
        // The buffered stream and the channel both wrap the same FileInputStream. All reads go
        // through the buffered stream, so its read-ahead never gets out of step. The channel is
        // used only for size(), which reports the whole file length whatever the current position.
        try (final FileInputStream inputStream = new FileInputStream(inputVdexFD);
             final BufferedInputStream inputBufferStream = new BufferedInputStream(inputStream);
             final FileChannel inputFileChannel = inputStream.getChannel();
             final FileChannel outputFileChannel =
                     new RandomAccessFile(outputVdexFile.toFile(), "rw").getChannel();) {

            // Parsing consumes the file header and then the section headers from the buffered
            // stream. That leaves the stream at the first byte after the headers, where the
            // checksum copy starts reading.
            final VdexFileHeader vdexFileHeader = VdexFileHeader.parse(inputBufferStream);
            VdexLog.debug(VdexFileUtils.class, "modifyVdexFile",
                    "vdexFileHeader=" + vdexFileHeader);
            if (!isVdexFileHeaderValid(vdexFileHeader)) {
                return false;
            }

            VdexSectionHeader[] vdexSectionHeaders =
                    VdexSectionHeader.parseHeaders(inputBufferStream);
            long inputVdexFileSize = inputFileChannel.size();
            if (!checkVdexSectionHeaders(vdexSectionHeaders, inputVdexFileSize)) {
                return false;
            }

            long inputDexSectionSize = 0;
            // The output shrinks by exactly the dex section size. For example, a 10000-byte input
            // with a 6000-byte dex section gives a 4000-byte output.
            long outputVdexFileSize = inputVdexFileSize;
            boolean hasDexSection = hasDexSection(vdexSectionHeaders);
            if (hasDexSection) {
                inputDexSectionSize = vdexSectionHeaders[VdexSectionKind.DEX_FILE_SECTION.getIndex()].getSectionSize();
                outputVdexFileSize -= inputDexSectionSize;
                // The stripped headers replace the originals, so the header bytes written below
                // and the checksum offset lookup both use the new values. Stripping leaves the
                // checksum header unchanged.
                vdexSectionHeaders = stripDexSectionHeaders(vdexSectionHeaders);
                if (vdexSectionHeaders == null ||
                        vdexSectionHeaders.length != 4) {
                    return false;
                }
            }

            // The output file is empty at this point. Mapping a READ_WRITE region longer than the
            // file grows the file to outputVdexFileSize.
            MappedByteBuffer outputVdexFileBuffer =
                    outputFileChannel.map(FileChannel.MapMode.READ_WRITE,
                            0, outputVdexFileSize);

            // The file header and the four section headers are written from position 0. The
            // position this leaves must equal the checksum offset, or copyChecksumSection rejects
            // it.
            outputVdexFileBuffer.put(vdexFileHeader.getData());
            for (int i = 0; i < vdexSectionHeaders.length; i++) {
                outputVdexFileBuffer.put(vdexSectionHeaders[i].getData());
            }

            // The order checksum, skip dex, copy rest follows the input layout this method
            // assumes. The checksum section comes right after the headers, the dex section follows
            // it, and the remaining sections run to the end of the file.
            if (!copyChecksumSection(inputBufferStream,
                    outputVdexFileBuffer,
                    vdexSectionHeaders[VdexSectionKind.CHECKSUM_SECTION.getIndex()].getSectionOffset(),
                    vdexSectionHeaders[VdexSectionKind.CHECKSUM_SECTION.getIndex()].getSectionSize())) {
                return false;
            }

            if (hasDexSection && !skipDexSection(inputBufferStream, inputDexSectionSize)) {
                return false;
            }

            // This must consume all remaining input and fill the mapping exactly. It succeeds only
            // if the skipped dex bytes were the only difference between the input and output
            // sizes.
            if (!copyFileData(inputBufferStream, outputVdexFileBuffer)) {
                return false;
            }

            // force() writes the mapped contents through to the file before success is reported.
            outputVdexFileBuffer.force();
            VdexLog.debug(VdexFileUtils.class, "modifyVdexFile",
                    "Write modify vdex file successful!");
        } catch (IOException e) {
            VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "modifyVdexFile",
                    "Exception happened when deal file, delete vdex dex section failed!", e);
            return false;
        }
        return true;
    }

    /**
     * Returns new header copies with the dex section's offset and size set to 0. The verifier deps
     * and type lookup offsets are moved down by the dex size, and the checksum header is copied
     * unchanged. The input array is not modified because each header is cloned. The method returns
     * null if a clone fails or a shifted offset is not a multiple of 4.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static VdexSectionHeader[] stripDexSectionHeaders(@NonNull VdexSectionHeader[] inputVdexSectionHeaders) {
        /**
         * 1. Reset verifierDepsOffset
         * 2. Reset typeLookupOffset
         * 3. Reset dexSectionOffset and dexSectionSize to 0.
         */

        VdexSectionHeader[] outputVdexSectionHeaders = new VdexSectionHeader[4];
        // The dex size is read from the input array once, before any header is changed, so every
        // shift uses the original size.
        long inputDexSectionSize = inputVdexSectionHeaders[VdexSectionKind.DEX_FILE_SECTION.getIndex()].getSectionSize();
        for (int i = 0; i < 4; i++) {
            try {
                outputVdexSectionHeaders[i] = inputVdexSectionHeaders[i].clone();
                switch (VdexSectionKind.fromIndex(i)) {
                    case DEX_FILE_SECTION:
                        outputVdexSectionHeaders[i].setSectionOffset(0);
                        outputVdexSectionHeaders[i].setSectionSize(0);
                        break;
                    case VERIFIER_DEPS_SECTION:
                    case TYPE_LOOKUP_TABLE_SECTION:
                        // For example, with a 6000-byte dex section a verifier offset of 6100
                        // becomes 100, which is aligned. With a 6002-byte section it becomes 98,
                        // and 98 & 3 = 2, so the method returns null.
                        final long newSectionOffset =
                                outputVdexSectionHeaders[i].getSectionOffset() - inputDexSectionSize;
                        outputVdexSectionHeaders[i].setSectionOffset((int) newSectionOffset);
                        if (!isAligned4(newSectionOffset)) {
                            VdexLog.errorForClass(VdexFileUtils.class, "modifyVdexSectionHeaders",
                                    String.format("CheckAlign4 outputVdexSectionHeaders[%d] sectionOffset[%X] failed!", i, newSectionOffset));
                            return null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (CloneNotSupportedException e) {
                VdexLog.errorForClassWithThrowable(VdexFileUtils.class, "modifyVdexSectionHeaders",
                        "Clone vdexSectionHeaders error, please check it！", e);
                return null;
            }
        }

        return outputVdexSectionHeaders;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean skipDexSection(@NonNull BufferedInputStream inputStream,
                                          long inputDexSectionSize)
            throws IOException {
        // skip may skip fewer bytes than asked for, so the loop repeats. A first call that skips
        // 2000 of 6000 leaves 4000 for the next pass. The loop also stops once available() reports
        // 0, so truncated input ends with a positive remainder and returns false.
        long remainSkipSize = inputDexSectionSize;
        while (remainSkipSize > 0 && inputStream.available() > 0) {
            remainSkipSize -= inputStream.skip(remainSkipSize);
        }
        if (remainSkipSize > 0) {
            VdexLog.errorForClass(VdexFileUtils.class, "skipDexSection",
                    String.format("Can't skip dexSectionSize[%d], remain skip size[%d], available[%d]",
                            inputDexSectionSize, remainSkipSize, inputStream.available()));
            return false;
        }
        return true;
    }

    /**
     * Returns a buffer of min(maxSize, 4096) bytes. A maxSize of 0 gives an empty array, and
     * maxSize must not be negative.
     */
    public static byte[] allocateCopyBuffer(int maxSize) {
        final int copyBufSize = 4 * 1024;
        if (maxSize > copyBufSize) {
            return new byte[copyBufSize];
        }
        return new byte[maxSize];
    }

    /**
     * Tests that the low two bits are zero. For example, 100 gives true and 98 gives false.
     */
    public static boolean isAligned4(long value) {
        return (value & 3) == 0;
    }

    /**
     * Looks at the header stored at the dex index. This matches the dex kind only after
     * checkVdexSectionHeaders has verified that each index holds the kind it should; a header of
     * another kind there makes the result false.
     */
    public static boolean hasDexSection(@NonNull VdexSectionHeader[] vdexSectionHeaders) {
        return hasNonEmptyDexSection(vdexSectionHeaders[VdexSectionKind.DEX_FILE_SECTION.getIndex()]);
    }
}
