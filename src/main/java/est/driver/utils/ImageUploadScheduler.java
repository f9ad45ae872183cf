/*
 * Caches avatar and car photos in the app cache directory and uploads them on repeating timers
 * until each upload succeeds. A cache name joins the account's cache prefix, an image tag and
 * "_unloaded"; a successful upload replaces that suffix with the server's result, and a later step
 * copies the file to a three-part name without the old tag. findCachedFile picks among these names
 * and deletes stale ones, uploadCachedImages starts the avatar task and the car tasks, and
 * CarImageUpdater gathers the four car slot results and sends a car update when they differ from
 * the car's tags.
 */
package est.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import est.auth.Responses.CarInfo;
import est.auth.PhotoType;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.ProgressCallback;
import est.auth.callbacks.TextCallback;
import est.auth.requests.CarRequest;
import est.driver.ESTApp;
import est.driver.json.CommandResult;
import est.driver.json.DriverCar;
import app.driver.common.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class ImageUploadScheduler {
    private Context context;
    /**
     * Only one avatar task is kept here; car tasks each get their own Timer and are tracked solely
     * through pendingUploads.
     */
    private PersonAvatarTask avatarTask;
    /**
     * A cancelled java.util.Timer cannot schedule again, so startAvatarUpload replaces this one
     * after cancelTimers; cancelTimers itself leaves the cancelled instance in place.
     */
    private Timer timer;

    public ImageUploadScheduler(Context context) {
        this.context = context;
        timer = new Timer();
        avatarTask = null;
    }

    /**
     * Cancelling these tasks is the only handle kept on car uploads, since their Timers are not
     * stored.
     */
    private HashSet<CarImageUploadTask> pendingUploads = new HashSet<CarImageUploadTask>();

    private void startAvatarUpload(PhotoType imageType, File imageCacheFile) {
        // Any current avatar task and its timer are stopped first, so this scheduler keeps at most
        // one avatar task scheduled; the new one runs at once and then every 60 seconds.
        this.cancelTimers();
        avatarTask = new PersonAvatarTask(imageType, imageCacheFile);
        timer = new Timer();
        timer.schedule(avatarTask, 0, 60000);
    }

    public void cancelTimers() {
        if (avatarTask != null) {
            avatarTask.cancel();
            avatarTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public void cancelAllUploads() {
        // Cancelling a TimerTask stops its future runs; a run already in progress carries on.
        for (CarImageUploadTask carImageUploadTask : pendingUploads) {
            carImageUploadTask.cancel();
        }
        pendingUploads.clear();
    }

    public void uploadCachedImages() {
        // Earlier car upload tasks are replaced by the ones started below.
        cancelAllUploads();
        est.auth.Responses.PhotoResponse account = ESTApp.instance.getAuthClient().getResultPayload();
        File currentPersonCachedImage = findCachedFile(PhotoType.Avatar, account.getOwnerId(), account.getFileName());
        // Only a four-part name, still unloaded or already carrying a server result, restarts the
        // avatar task; a three-part name starts nothing.
        if (currentPersonCachedImage != null
                && currentPersonCachedImage.getName().split("_").length == 4) {
            startAvatarUpload(account.getType(), currentPersonCachedImage);
        }
        // Iterating a copy keeps the loop independent of changes made to the user's car list
        // meanwhile.
        ArrayList<DriverCar> myCars = new ArrayList<DriverCar>(ESTApp.instance.user.carList.getCars());
        for (DriverCar car : myCars) {
            uploadCarImages(car);
        }
    }

    public boolean hasCarImage(PhotoType imageType, DriverCar car) {
        String imageTag = null;
        // Photo types other than the four car slots leave the tag null, and findCachedFile then
        // accepts any file with the account prefix.
        switch (imageType) {
            case CarFrontLeft:
                imageTag = car.getFrontLeftPhotoTag();
                break;
            case CarBackRight:
                imageTag = car.getBackRightPhotoTag();
                break;
            case CarFrontSeat:
                imageTag = car.getFrontSeatPhotoTag();
                break;
            case CarBackSeat:
                imageTag = car.getBackSeatPhotoTag();
                break;
        }
        // findCachedFile also deletes prefixed files that do not match the tag, so this check
        // prunes the cache as a side effect.
        File cache = findCachedFile(imageType, car.getId(), imageTag);
        return cache != null;
    }

    private void uploadCarImages(DriverCar car) {
        final long carId = car.getId();
        // Each slot reports to the updater now or later: an unloaded four-part file schedules a
        // retrying upload whose callbacks report, an uploaded four-part file reports its server
        // result, and no usable file reports the car's current tag, which counts as unchanged. If
        // all four slots take the last route, the fourth setter finds no change and nothing is
        // sent.
        final File carFrontLeft = findCachedFile(PhotoType.CarFrontLeft, carId, car.getFrontLeftPhotoTag());
        final File carBackRight = findCachedFile(PhotoType.CarBackRight, carId, car.getBackRightPhotoTag());
        final File carFrontSeat = findCachedFile(PhotoType.CarFrontSeat, carId, car.getFrontSeatPhotoTag());
        final File carBackSeat = findCachedFile(PhotoType.CarBackSeat, carId, car.getBackSeatPhotoTag());

        final CarImageUpdater updater = new CarImageUpdater(car);

        if (carFrontLeft != null && isCacheFileValid(carFrontLeft)) {
            if (isUnloadedFile(carFrontLeft)) {
                // The listener maps the task's outcomes onto this slot: onResultMessage carries
                // the server result, while onResult, called at upload start and on copy failure,
                // records null.
                final CarImageUploadTask carUploadTask = new CarImageUploadTask(PhotoType.CarFrontLeft, carId, carFrontLeft, new ActionListener() {
                    @Override
                    public void onResultMessage(String result) {
                        updater.setFrontLeftPath(result);
                    }

                    @Override
                    public void onResult() {
                        System.out.println("carUploadTask onUploadCarImageFileFailure CarFrontLeft");
                        updater.setFrontLeftPath(null);
                    }
                });
                (new Timer()).schedule(carUploadTask, 0, 60000);
                // Each car upload has its own Timer, running first at once and then every 60
                // seconds until the task cancels itself after a successful copy.
                pendingUploads.add(carUploadTask);
            } else {
                // Already uploaded: the fourth name part is the server result and becomes this
                // slot's path.
                updater.setFrontLeftPath(getImageType(carFrontLeft));
            }
        } else {
            // No usable cache file: reporting the car's own tag leaves this slot equal to its
            // original for hasChanges.
            updater.setFrontLeftPath(car.getFrontLeftPhotoTag());
        }

        // The remaining three slots repeat the front-left handling with their own photo type, tag
        // and updater setter.
        if (carBackRight != null && isCacheFileValid(carBackRight)) {
            if (isUnloadedFile(carBackRight)) {
                final CarImageUploadTask carUploadTask = new CarImageUploadTask(PhotoType.CarBackRight, carId, carBackRight, new ActionListener() {
                    @Override
                    public void onResultMessage(String result) {
                        updater.setBackRightPath(result);
                    }

                    @Override
                    public void onResult() {
                        System.out.println("carUploadTask onUploadCarImageFileFailure CarBackRight");
                        updater.setBackRightPath(null);
                    }
                });
                (new Timer()).schedule(carUploadTask, 0, 60000);
                pendingUploads.add(carUploadTask);
            } else {
                updater.setBackRightPath(getImageType(carBackRight));
            }
        } else {
            updater.setBackRightPath(car.getBackRightPhotoTag());
        }

        if (carFrontSeat != null && isCacheFileValid(carFrontSeat)) {
            if (isUnloadedFile(carFrontSeat)) {
                final CarImageUploadTask carUploadTask = new CarImageUploadTask(PhotoType.CarFrontSeat, carId, carFrontSeat, new ActionListener() {
                    @Override
                    public void onResultMessage(String result) {
                        updater.setFrontSeatPath(result);
                    }

                    @Override
                    public void onResult() {
                        System.out.println("carUploadTask onUploadCarImageFileFailure CarFrontSeat");
                        updater.setFrontSeatPath(null);
                    }
                });
                (new Timer()).schedule(carUploadTask, 0, 60000);
                pendingUploads.add(carUploadTask);
            } else {
                updater.setFrontSeatPath(getImageType(carFrontSeat));
            }
        } else {
            updater.setFrontSeatPath(car.getFrontSeatPhotoTag());
        }

        if (carBackSeat != null && isCacheFileValid(carBackSeat)) {
            if (isUnloadedFile(carBackSeat)) {
                final CarImageUploadTask carUploadTask = new CarImageUploadTask(PhotoType.CarBackSeat, carId, carBackSeat, new ActionListener() {
                    @Override
                    public void onResultMessage(String result) {
                        updater.setBackSeatPath(result);
                    }

                    @Override
                    public void onResult() {
                        System.out.println("carUploadTask onUploadCarImageFileFailure CarBackSeat");
                        updater.setBackSeatPath(null);
                    }
                });
                (new Timer()).schedule(carUploadTask, 0, 60000);
                pendingUploads.add(carUploadTask);
            } else {
                updater.setBackSeatPath(getImageType(carBackSeat));
            }
        } else {
            updater.setBackSeatPath(car.getBackSeatPhotoTag());
        }

    }

    private String getImageType(File cacheFile) {
        // Returns the fourth underscore-separated part, the server result for a loaded file; a
        // name split into A, B, C and R yields R, while any other part count yields null.
        String[] params = cacheFile.getName().split("_");
        if (params.length == 4) {
            return params[3];
        } else {
            return null;
        }
    }

    public void cacheAvatar(File image, PermissionListener listener) {
        final est.auth.Responses.PhotoResponse account = ESTApp.instance.getAuthClient().getResultPayload();
        final String currentPersonImageTag = ESTApp.instance.getAuthClient().getCurrentPersonImageTag();
        // The new name joins the account prefix, the current person's image tag and the
        // "_unloaded" suffix, which marks it for upload.
        final String cachedImageName = account.getCachePrefix() + "_" + currentPersonImageTag + "_unloaded";
        final File cacheDir = context.getCacheDir();
        final File cachedImageFile = new File(cacheDir, cachedImageName);

        // Every other file with the same prefix is deleted first, so only this copy remains for
        // the avatar.
        File oldCurrentPersonCachedImages[] = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.equals(cachedImageName) && filename.startsWith(account.getCachePrefix());
            }
        });

        if (oldCurrentPersonCachedImages != null) {
            for (File imageFileToDelete : oldCurrentPersonCachedImages) {
                imageFileToDelete.delete();
            }
        }

        try {
            // Copies the chosen image byte for byte through file channels; the listener hears
            // onGranted on success, or onDenied after a toast on any exception.
            FileChannel src = new FileInputStream(image).getChannel();
            FileChannel dst = new FileOutputStream(cachedImageFile).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

            listener.onGranted();
        } catch (Exception err) {
            Toast.makeText(context, err.toString(), Toast.LENGTH_LONG).show();
            listener.onDenied();
        }

        // The upload task starts whether or not the copy succeeded.
        startAvatarUpload(PhotoType.Avatar, cachedImageFile);
    }

    private void saveCarImage(DriverCar car, PhotoType imageType) {
        // Runs only for a signed-in driver with a non-zero id; otherwise the photo is not written
        // to the cache.
        if (car != null
                && ESTApp.instance.user != null
                && ESTApp.instance.user.driverState.driverData != null
                && ESTApp.instance.user.driverState.driverData.getDriverId() != 0) {
            // loadPhoto supplies the account for this car and slot, whose cache prefix scopes both
            // the new name and the cleanup of older files.
            final est.auth.Responses.PhotoResponse account = ESTApp.instance.getAuthClient().loadPhoto(imageType, car.getId());
            final String carImageTag = car.getPhotoTag(imageType);
            final String cachedImageName = account.getCachePrefix() + "_" + carImageTag + "_unloaded";
            final File cacheDir = context.getCacheDir();
            final File cachedImageFile = new File(cacheDir, cachedImageName);

            final File oldCarCachedImages[] = cacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.equals(cachedImageName) && filename.startsWith(account.getCachePrefix());
                }
            });

            if (oldCarCachedImages != null) {
                for (File imageFileToDelete : oldCarCachedImages) {
                    imageFileToDelete.delete();
                }
            }

            Bitmap carImageBitmap = car.getPhoto(imageType);

            try {
                FileOutputStream fos = new FileOutputStream(cachedImageFile);
                // The bitmap is written as JPEG at quality 100; I/O and argument errors are
                // printed and swallowed, leaving whatever the stream had written.
                carImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException iArgE) {
                iArgE.printStackTrace();
            }
        }
    }

    public void cacheCarImages(DriverCar car) {
        // Only slots with an in-memory photo are written; uploadCachedImages then restarts every
        // upload, the avatar's included, from what the cache holds.
        if (car.getFrontLeftPhoto() != null) {
            saveCarImage(car, PhotoType.CarFrontLeft);
        }
        if (car.getBackRightPhoto() != null) {
            saveCarImage(car, PhotoType.CarBackRight);
        }
        if (car.getFrontSeatPhoto() != null) {
            saveCarImage(car, PhotoType.CarFrontSeat);
        }
        if (car.getBackSeatPhoto() != null) {
            saveCarImage(car, PhotoType.CarBackSeat);
        }
        this.uploadCachedImages();
    }

    private boolean isCacheFileValid(File cache) {
        // A name is valid with exactly four underscore-separated parts, the same rule
        // findCachedFile and getImageType apply.
        String[] params = cache.getName().split("_");
        return params.length == 4;
    }

    private boolean isUnloadedFile(File cache) {
        return cache.getName().endsWith("_unloaded");
    }

    private void renameUnloadedFiles(final String photoTag) {
        File cacheDir = context.getCacheDir();
        // Runs after the server accepted a car update: four-part files ending with the new tag are
        // copied to a three-part name that drops the third part, so A_B_C_R becomes A_B_R, which
        // findCachedFile ranks first.
        File unloadedFiles[] = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String[] params = filename.split("_");
                return filename.endsWith(photoTag) && params.length == 4;
            }
        });

        for (File file : unloadedFiles) {
            String[] previousFileParams = file.getName().split("_");
            String newFileName = previousFileParams[0] + "_" + previousFileParams[1] + "_" + previousFileParams[3];
            File nextUnloadedFile = new File(cacheDir, newFileName);
            try {
                FileChannel src = new FileInputStream(file).getChannel();
                FileChannel dst = new FileOutputStream(nextUnloadedFile).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                // The four-part original is deleted only after the copy succeeds; on failure it
                // stays and the error is shown in a toast.
                file.delete();
            } catch (Exception err) {
                err.printStackTrace();
                Toast.makeText(context, err.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    public File findCachedFile(PhotoType imageType, long personId, final String imageTag) {
        // Scans cache files with the account prefix for the one belonging to imageTag and deletes
        // every prefixed file that does not match, so each lookup also prunes stale images.
        final est.auth.Responses.PhotoResponse account = ESTApp.instance.getAuthClient().loadPhoto(imageType, personId);

        final String imageFileTag = account.getCachePrefix() + "_" + imageTag;
        final File cacheDir = context.getCacheDir();
        File cachedImageFile = null;
        File cachedLoadedImageFile = null;
        File cachedUnloadedImageFile = null;

        File oldCurrentPersonCachedImages[] = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(account.getCachePrefix());
            }
        });

        if (oldCurrentPersonCachedImages != null) {
            for (File imageFileToCheck : oldCurrentPersonCachedImages) {
                // A file matches when it starts with prefix_tag, or when it ends with the tag, as
                // a name carrying a server result equal to the tag does; with a null tag every
                // prefixed file matches and nothing is deleted.
                if (imageFileToCheck.getName().startsWith(imageFileTag) ||
                        (
                        imageTag != null &&
                        imageFileToCheck.getName().startsWith(account.getCachePrefix()) &&
                                imageFileToCheck.getName().endsWith(imageTag)
                        ) || (
                                imageTag == null &&
                                        imageFileToCheck.getName().startsWith(account.getCachePrefix())
                        )
                        ) {
                    // Among matches, a name with any other part count beats a loaded four-part
                    // name, which beats an unloaded one; within a group the last file listed wins,
                    // and listFiles gives no fixed order.
                    String[] params = imageFileToCheck.getName().split("_");
                    if (params.length == 4) {
                        if (imageFileToCheck.getName().endsWith("_unloaded")) {
                            cachedUnloadedImageFile = imageFileToCheck;
                        } else {
                            cachedLoadedImageFile = imageFileToCheck;
                        }
                    } else {
                        cachedImageFile = imageFileToCheck;
                    }
                } else {
                    imageFileToCheck.delete();
                }
            }
        }

        if (cachedImageFile != null) {
            return cachedImageFile;
        } else if (cachedLoadedImageFile != null) {
            return cachedLoadedImageFile;
        } else {
            return cachedUnloadedImageFile;
        }
    }

    class PersonAvatarTask extends TimerTask {
        private File unloadedFile = null;
        private File loadedFile = null;
        private PhotoType imageType = null;

        private boolean pendingUnload = false;
        private boolean pendingLoad = false;

        PersonAvatarTask(PhotoType imageType, File imageFile) {
            this.imageType = imageType;
            String[] params = imageFile.getName().split("_");
            // The fourth name part decides the state: "unloaded" means an upload is pending, any
            // other value a finished one, and other part counts leave the task idle.
            if (params.length == 4) {
                if (params[3].equals("unloaded")) {
                    pendingUnload = true;
                    pendingLoad = false;
                    unloadedFile = imageFile;
                    loadedFile = null;
                } else {
                    pendingUnload = false;
                    pendingLoad = true;
                    unloadedFile = null;
                    loadedFile = imageFile;
                }
            } else {
                pendingUnload = false;
                pendingLoad = false;
                unloadedFile = null;
                loadedFile = null;
            }
        }

        @Override
        public void run() {
            // Only a pending upload does work, so once onProgress clears pendingUnload the
            // remaining 60-second runs do nothing until cancelTimers stops them.
            if (pendingUnload && unloadedFile != null) {
                ESTApp.instance.getAuthClient().uploadFile(null, unloadedFile, new ProgressCallback() {
                    @Override
                    public void onStart() {
                        // Reads loadedFile, which onProgress assigns, copies it to a three-part
                        // name without its third part, clears all state and cancels the avatar
                        // timer.
                        String[] previousFileParams = loadedFile.getName().split("_");
                        String loadedFileName = previousFileParams[0] + "_" + previousFileParams[1] + "_" + previousFileParams[3];
                        File cacheDir = context.getCacheDir();
                        File nextLoadedFile = new File(cacheDir, loadedFileName);

                        try {
                            FileChannel src = new FileInputStream(loadedFile).getChannel();
                            FileChannel dst = new FileOutputStream(nextLoadedFile).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            loadedFile.delete();

                            pendingUnload = false;
                            pendingLoad = false;
                            unloadedFile = null;
                            loadedFile = null;

                            cancelTimers();
                        } catch (Exception err) {
                            err.printStackTrace();
                            Toast.makeText(context, err.toString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onProgress(String result) {
                        final est.auth.Responses.PhotoResponse account = ESTApp.instance.getAuthClient().getResultPayload();
                        final String unloadedFileName = unloadedFile.getName();
                        String currentFileName = unloadedFileName;
                        // strip the "_unloaded" suffix
                        if (currentFileName.endsWith("_unloaded")) {
                            // Nine characters is the length of "_unloaded"; the result is appended
                            // in its place, so the name keeps four parts.
                            currentFileName = currentFileName.substring(0, currentFileName.length() - 9);
                        }
                        final String oldCurrentPersonCachedImageName = currentFileName;

                        String loadedFileName = oldCurrentPersonCachedImageName + "_" + result;
                        File cacheDir = context.getCacheDir();
                        loadedFile = new File(cacheDir, loadedFileName);

                        // Every other prefixed file is deleted, keeping only the unloaded source
                        // until it has been copied.
                        File oldCurrentPersonCachedImages[] = cacheDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return !filename.equals(unloadedFileName) && filename.startsWith(account.getCachePrefix());
                            }
                        });

                        if (oldCurrentPersonCachedImages != null) {
                            for (File imageFileToDelete : oldCurrentPersonCachedImages) {
                                imageFileToDelete.delete();
                            }
                        }

                        try {
                            FileChannel src = new FileInputStream(unloadedFile).getChannel();
                            FileChannel dst = new FileOutputStream(loadedFile).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            unloadedFile.delete();

                            // With pendingUnload false, later timer runs skip the upload;
                            // saveResultPayload receives the account and the server result.
                            pendingUnload = false;
                            pendingLoad = true;
                            unloadedFile = null;

                            ESTApp.instance.getAuthClient().saveResultPayload(account, result);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A failed avatar upload is only logged; the task stays pending and tries
                        // again on the next timer run.
                        System.out.println("task onUploadCurrentPersonImageFailure");
                    }
                });
            }

        }
    }

    class CarImageUploadTask extends TimerTask {
        private File unloadedFile = null;
        private File loadedFile = null;
        private PhotoType imageType = null;
        long carId;
        private boolean unloaded = false;
        private boolean loaded = false;
        /**
         * Receives this slot's outcome for the CarImageUpdater of the car being uploaded.
         */
        private ActionListener callback;

        CarImageUploadTask(PhotoType imageType, long carId, File imageFile, ActionListener callback) {
            this.imageType = imageType;
            this.carId = carId;
            this.callback = callback;
            String[] params = imageFile.getName().split("_");
            if (params.length == 4) {
                if (params[3].equals("unloaded")) {
                    unloaded = true;
                    loaded = false;
                    unloadedFile = imageFile;
                    loadedFile = null;
                } else {
                    unloaded = false;
                    loaded = true;
                    unloadedFile = null;
                    loadedFile = imageFile;
                }
            } else {
                unloaded = false;
                loaded = false;
                unloadedFile = null;
                loadedFile = null;
            }
        }

        @Override
        public void run() {
            // Uploads when a signed-in driver with a non-zero id has an unloaded file, or when the
            // task holds a loaded file; otherwise this run only prints a line.
            if (
                    (ESTApp.instance != null &&
                            ESTApp.instance.user != null &&
                            ESTApp.instance.user.driverState.driverData != null &&
                            ESTApp.instance.user.driverState.driverData.getDriverId() != 0
                            && unloaded && unloadedFile != null)
                            || (loaded && loadedFile != null)
                    ) {

                long currentPersonId = ESTApp.instance.user.driverState.driverData.getDriverId();
                // The file is sent with the photo type, car id and current driver id; onText
                // receives the server result used to rename the cache file.
                ESTApp.instance.getAuthClient().uploadImage(imageType, carId, currentPersonId, unloadedFile, new TextCallback() {
                    @Override
                    public void onText(String result) {
                        final est.auth.Responses.PhotoResponse account = ESTApp.instance.getAuthClient().loadPhoto(imageType, carId);
                        final String unloadedFileName = unloadedFile.getName();
                        String currentFileName = unloadedFileName;
                        // strip the "_unloaded" suffix
                        if (currentFileName.endsWith("_unloaded")) {
                            // Nine characters is the length of "_unloaded", which the server
                            // result replaces.
                            currentFileName = currentFileName.substring(0, currentFileName.length() - 9);
                        }
                        final String oldCarCachedImageName = currentFileName;

                        String loadedFileName = oldCarCachedImageName + "_" + result;
                        File cacheDir = context.getCacheDir();
                        loadedFile = new File(cacheDir, loadedFileName);

                        // Every other file with this car slot's prefix is deleted before the copy.
                        File oldCarCachedImages[] = cacheDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return !filename.equals(unloadedFileName) && filename.startsWith(account.getCachePrefix());
                            }
                        });

                        if (oldCarCachedImages != null) {
                            for (File imageFileToDelete : oldCarCachedImages) {
                                imageFileToDelete.delete();
                            }
                        }

                        try {
                            FileChannel src = new FileInputStream(unloadedFile).getChannel();
                            FileChannel dst = new FileOutputStream(loadedFile).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            // Order matters: the file is renamed and the payload saved before the
                            // listener gets the result, and cancel() then ends the 60-second
                            // retries.
                            unloadedFile.delete();

                            unloaded = false;
                            loaded = true;
                            unloadedFile = null;

                            ESTApp.instance.getAuthClient().saveResultPayload(account, result);

                            callback.onResultMessage(result);

                            cancel();

                        } catch (Exception err) {
                            // A failed copy reaches the listener as onResult, recorded as a null
                            // path; the task is not cancelled, so its timer runs it again.
                            err.printStackTrace();
                            callback.onResult();
                        }

                    }

                    @Override
                    public void onStart() {
                        // Fired at upload start, resetting the slot to null until onText reports
                        // the result.
                        callback.onResult();
                    }
                });
            } else {
                System.out.println("fsdfsdfsf");
            }

        }
    }

    private class CarImageUpdater {

        /**
         * The four paths are the values reported per slot; the original tags, captured at
         * construction, are what hasChanges compares against.
         */
        String frontLeftPath = null;
        String backRightPath = null;
        String frontSeatPath = null;
        String backSeatPath = null;
        DriverCar car;
        final String originalFrontLeft;
        final String originalBackRight;
        final String originalFrontSeat;
        final String originalBackSeat;

        CarImageUpdater(DriverCar fromCar) {
            car = fromCar;
            originalFrontLeft = fromCar.getFrontLeftPhotoTag();
            originalBackRight = fromCar.getBackRightPhotoTag();
            originalFrontSeat = fromCar.getFrontSeatPhotoTag();
            originalBackSeat = fromCar.getBackSeatPhotoTag();
        }

        /**
         * Each flag records that its slot has reported at least once, even with null; isComplete
         * needs all four.
         */
        boolean frontLeftSet = false;
        boolean backRightSet = false;
        boolean frontSeatSet = false;
        boolean backSeatSet = false;

        public void setFrontLeftPath(String frontLeftPath) {
            // Every setter stores its value and calls pushUpdate, so once all four flags are set
            // each later report, such as an upload finishing, can send another update.
            this.frontLeftPath = frontLeftPath;
            this.frontLeftSet = true;
            pushUpdate();
        }

        public void setBackRightPath(String backRightPath) {
            this.backRightPath = backRightPath;
            this.backRightSet = true;
            pushUpdate();
        }

        public void setFrontSeatPath(String frontSeatPath) {
            this.frontSeatPath = frontSeatPath;
            this.frontSeatSet = true;
            pushUpdate();
        }

        public void setBackSeatPath(String backSeatPath) {
            this.backSeatPath = backSeatPath;
            this.backSeatSet = true;
            pushUpdate();
        }

        public boolean isComplete() {
            return frontLeftSet && backRightSet && frontSeatSet && backSeatSet;
        }

        private boolean hasChanges() {
            boolean updated = false;
            // A null path counts as a change whenever the original tag was non-null.
            if (!equalsNullSafe(originalFrontLeft, frontLeftPath)) {
                updated = true;
            }
            if (!equalsNullSafe(originalBackRight, backRightPath)) {
                updated = true;
            }
            if (!equalsNullSafe(originalFrontSeat, frontSeatPath)) {
                updated = true;
            }
            if (!equalsNullSafe(originalBackSeat, backSeatPath)) {
                updated = true;
            }
            return updated;
        }

        public boolean equalsNullSafe(String objA, String objB) {
            // Two nulls are equal; a null and a non-null value are not.
            return objA == null ? objB == null : objA.equals(objB);
        }

        private void pushUpdate() {
            // isComplete is tested first, so nothing is compared or sent before all four slots
            // have reported.
            if (isComplete() && hasChanges()) {
                CarRequest driverCarInfo = new CarRequest();

                driverCarInfo.setBrandId(car.getBrandId());
                driverCarInfo.setModelId(car.getModelId());
                driverCarInfo.setModelLineId(car.getModelLineId());
                driverCarInfo.setRegnumMask(car.getRegnumMask());
                driverCarInfo.setColorId(car.getColorId());
                // The manufacture year is narrowed to int before boxing.
                driverCarInfo.setManufactureYear(Integer.valueOf((int) car.getManufactureYear()));
                driverCarInfo.setRegnum(car.getRegnum());

                // The car's attributes go to loadCarInfo first; only its result leads on to
                // writing the tags and updating the car.
                ESTApp.instance.authClient.loadCarInfo(driverCarInfo, new CarInfoCallback() {
                    @Override
                    public void onLoaded(CarInfo carInfo) {
                        // A null path falls back to the original tag, so a failed slot keeps the
                        // car's previous photo tag.
                        car.setFrontLeftPhotoTag(frontLeftPath != null ? frontLeftPath : originalFrontLeft);
                        car.setBackRightPhotoTag(backRightPath != null ? backRightPath : originalBackRight);
                        car.setFrontSeatPhotoTag(frontSeatPath != null ? frontSeatPath : originalFrontSeat);
                        car.setBackSeatPhotoTag(backSeatPath != null ? backSeatPath : originalBackSeat);

                        ESTApp.instance.organizationController.updateCar(car, carInfo, new ResponseCallback() {
                            @Override
                            public void onResponse(CommandResult result) {
                                // Only after updateCar responds are the local files of changed,
                                // non-null slots copied to their final three-part names.
                                if (!equalsNullSafe(originalFrontLeft, frontLeftPath) && frontLeftPath != null) {
                                    renameUnloadedFiles(frontLeftPath);
                                }
                                if (!equalsNullSafe(originalBackRight, backRightPath) && backRightPath != null) {
                                    renameUnloadedFiles(backRightPath);
                                }
                                if (!equalsNullSafe(originalFrontSeat, frontSeatPath) && frontSeatPath != null) {
                                    renameUnloadedFiles(frontSeatPath);
                                }
                                if (!equalsNullSafe(originalBackSeat, backSeatPath) && backSeatPath != null) {
                                    renameUnloadedFiles(backSeatPath);
                                }

                                System.out.println("CarImageUpdater onRequestCmdResult " + result);
                            }

                            @Override
                            public void onFailure() {
                                // On failure the files keep their four-part names, so
                                // findCachedFile still finds them as loaded.
                                System.out.println("CarImageUpdater onRequestError");
                            }
                        });
                    }
                });
            }
        }
    }
}
