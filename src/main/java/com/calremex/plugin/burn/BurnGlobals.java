/*
 * Holds the burn plugin's process-wide static state and runs its startup and shutdown. init
 * resolves the plugin's bin and assets directories and sets up logging and the settings page. When
 * burning is enabled, it also creates the BurnManager and the transcode output directory, and
 * registers a device-manager listener. That listener later registers a hidden virtual renderer,
 * loads the DVD profiles into provider 1 and then calls burnManager.transcoderAvailable. A map
 * mirrors the renderer's transcode files through a target listener, so findTranscodeFile and
 * stopAllTranscodes can reach them. init and destroy share three lifecycle flags under the class
 * lock, so a destroy that arrives mid-init is recorded and then carried out by init at its end.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.core.devices.Device;
import com.aelitis.azureus.core.devices.DeviceManager;
import com.aelitis.azureus.core.devices.DeviceManagerFactory;
import com.aelitis.azureus.core.devices.DeviceManagerListener;
import com.aelitis.azureus.core.devices.DeviceMediaRenderer;
import com.aelitis.azureus.core.devices.TranscodeFile;
import com.aelitis.azureus.core.devices.TranscodeJob;
import com.aelitis.azureus.core.devices.TranscodeProfile;
import com.aelitis.azureus.core.devices.TranscodeProvider;
import com.aelitis.azureus.core.devices.TranscodeQueue;
import com.aelitis.azureus.core.devices.TranscodeTargetListener;
import com.aelitis.azureus.core.versioncheck.VersionCheckClient;
import com.aelitis.azureus.ui.swt.views.skin.SkinView;
import com.aelitis.azureus.ui.swt.views.skin.SkinViewManager;
import com.calremex.plugin.burn.binutils.BurnDriveInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.gudy.azureus2.core3.config.COConfigurationManager;
import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.core3.util.Constants;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.FileUtil;
import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginConfigListener;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.PluginListener;
import org.gudy.azureus2.plugins.logging.LoggerChannel;
import org.gudy.azureus2.plugins.ui.UIManager;
import org.gudy.azureus2.plugins.ui.config.BooleanParameter;
import org.gudy.azureus2.plugins.ui.config.InfoParameter;
import org.gudy.azureus2.plugins.ui.config.IntParameter;
import org.gudy.azureus2.plugins.ui.config.StringListParameter;
import org.gudy.azureus2.plugins.ui.config.StringParameter;
import org.gudy.azureus2.plugins.ui.model.BasicPluginConfigModel;
import org.gudy.azureus2.plugins.ui.model.BasicPluginViewModel;
import org.gudy.azureus2.plugins.utils.FeatureManager;
import org.gudy.azureus2.plugins.utils.LocaleUtilities;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;

public class BurnGlobals {
	// Media states
	public static final String MEDIASTATE_CD = "DRDeviceMediaStateCD";
	public static final String MEDIASTATE_DISC_NOT_EMPTY = "DRDeviceMediaStateNotEmpty";
	public static final String MEDIASTATE_NODISC = "DRDeviceMediaStateNone";
	public static final String MEDIASTATE_UNKNOWNDISC = "DRDeviceMediaStateUnknown";
	public static final String MEDIASTATE_DUALLAYER = "DRDeviceMediaStateDualLayer";
	public static final String MEDIASTATE_NODRIVER = "DRDeviceMediaStateNoDriver";
	public static final String MEDIASTATE_NOTDVDR_PRE = "DRDeviceMediaStateNotDVDR:";
	public static final String MEDIASTATE_DVDROM_DISC = "DRDeviceMediaStateDVDROMDISC";
	public static final String MEDIASTATE_NEEDS_BLANKING = "DRDeviceMediaStateNeedsBlanking";

	/**
	 * Fixed identifier passed to addVirtualDevice in setupBurnTranscodeDevice, so every start
	 * requests the same virtual renderer.
	 */
	final static public String device_uuid = "6dc58668-ed40-236d-2327-ab7705729d8e";

	/**
	 * getProfile compares against these values, getDefaultEncodingAndCountry returns them, and
	 * setDefaultEncoding persists one of them as "dvd.format.default".
	 */
	public static String TV_ENCODING_NTSC = "ntsc";
	public static String TV_ENCODING_PAL = "pal";

	public static PluginInterface pi;
	public static LocaleUtilities i18n;
	
	public static File burnDir = new File( "bin" );	// actually set in init below
	
	public static File assetDir = new File( "." );	// ""   ""
	/**
	 * Stays null until init reaches the enabled path; setupBurnTranscodeDevice then uses it as the
	 * renderer's working directory.
	 */
	public static File transcodesDir;	// ""   ""

	public static BurnManager burnManager;

	public static TranscodeQueue transcodeQueue;
	public static DeviceMediaRenderer dmr;
	public static DeviceManager dm;
	public static UISWTInstance ui;

	public static long DVD_VIDEO_CAPACITY = 4690000000L;

	final static String PATH_SKIN_DEFS = "com/calremex/plugin/burn/skins/";

	public static FeatureManager featman;

	/**
	 * Kept in a field so destroy can remove the same listener instance that initializationComplete
	 * added.
	 */
	static FeatureManager.FeatureManagerListener featman_listener;

	final static String FILE_SKINIMAGES_DEFS = "skinImages.properties";

	private static LoggerChannel logger;

	public static final Map<String, TranscodeFile> mapKeyToTranscodeFile = new HashMap<String, TranscodeFile>();

	/**
	 * Default for both the "burn.minsrcsize" setting and minSrcSize when that setting is absent.
	 */
	private static final int MIN_BURNITEM_SIZE = 512000;

	protected static final String CFG_MINSRCSIZE = "burn.minsrcsize";

	protected static final int TITLE_LIMIT = 32;

	private static final boolean TEST_IN_ECLIPSE = false;

	private static BasicPluginConfigModel configModel;

	private static BasicPluginViewModel viewModel;

	/**
	 * All three lifecycle flags are read and written only inside synchronized (BurnGlobals.class),
	 * which lets init and destroy hand teardown to each other.
	 */
	private static boolean initialising = false;

	private static boolean initialised = false;

	private static boolean destroyed = false;

	/**
	 * Loaded once the enabled path of init runs, then refreshed by the config listener on every
	 * save.
	 */
	protected static long minSrcSize;

	/**
	 * Set once closedown begins and never cleared here.
	 */
	public static boolean willBeClosing;

	/**
	 * Provider whose ID is 1. It stays null until the device manager has loaded, and until then
	 * getProfile returns null.
	 */
	private static TranscodeProvider vuzeProvider;

	private static TranscodeTargetListener targetListener;

	/**
	 * Returns true only when burning is enabled and no destroy arrived during setup. It returns
	 * false if already destroyed, if burning is disabled, or if destroy ran while init was
	 * working.
	 */
	public static boolean init(final PluginInterface pi) {
		synchronized (BurnGlobals.class) {
			if (destroyed) {
				return false;
			}
			// Marking initialising before releasing the lock makes a concurrent destroy only
			// record destroyed, deferring teardown to the end of init.
			initialising = true;
		}
		
		BurnGlobals.pi = pi;
		i18n = pi.getUtilities().getLocaleUtilities();

		
		
		{
			String	adjusted_plugin_dir_name = pi.getPluginDirectoryName();
			
			if ( Constants.isWindows ){
				
					// vzspath.exe converts the plugin directory name into a short form
					// that windows command line apps can handle
				
				File	exe = new File( new File( adjusted_plugin_dir_name, "bin" ), "vzspath.exe" );
				
				adjusted_plugin_dir_name = getShortFileName( exe, adjusted_plugin_dir_name );
			}
			
			// Both directories derive from the possibly shortened name, so paths built from them
			// later, such as the profile files under assetDir, use that form as well.
			burnDir = new File( adjusted_plugin_dir_name, "bin" );
			
			assetDir = new File( adjusted_plugin_dir_name, "assets" );
		}
		
		// Registered before the localised lookups below, including the profile info text and the
		// renderer's device name.
		i18n.integrateLocalisedMessageBundle("com.calremex.plugin.burn.internat.messages");

		{
			logger = pi.getLogger().getTimeStampedChannel("azburn");

			logger.setDiagnostic(512 * 1024L, true);

			// Sets a "force" field on the channel's internal diagnostic logger by reflection. If
			// those fields are absent, the Throwable is only reported and init continues.
			try {
				// force logging even if we're not in diag mode
				Field f = logger.getClass().getDeclaredField("diagnostic_logger");
				f.setAccessible(true);
				Object v = f.get(logger);

				f = v.getClass().getDeclaredField("force");
				f.setAccessible(true);
				f.set(v, true);
			} catch (Throwable e) {
				Debug.out(e);
			}

			logger.log(pi.getPluginName() + " " + pi.getPluginVersion());
		}

		UIManager uiManager = pi.getUIManager();
		configModel = uiManager.createBasicPluginConfigModel("burn.plugin.name");

		BooleanParameter enable_burn_parameter = configModel.addBooleanParameter2("burn.enabled",
				"burn.enabled", true);

		IntParameter minsize_param = configModel.addIntParameter2(CFG_MINSRCSIZE,
				"burn.cfg.minsrc", MIN_BURNITEM_SIZE);

		IntParameter burn_speed_param = configModel.addIntParameter2("burn.speed", "burn.speed",
				0);

		StringParameter forced_drive_param = configModel.addStringParameter2(
				"forced.drive", "burn.forced.drive", "");

		// Stored values are suffixes that getProfile appends to the profile name. For example, "
		// 44.1" with norm "pal" gives "vuzexcode:PAL DVD 44.1", and "" gives plain "vuzexcode:PAL
		// DVD".
		StringListParameter burn_profile_param = configModel.addStringListParameter2(
				"burn.profile", "burn.cfg.profile", new String[] { "", " 44.1", " 6ch" },
				new String[] {
					"Standard (48k Audio)",
					"Compat (44.1k Audio)",
					"6 channel"
				}, "");

		InfoParameter profile_info = configModel.addInfoParameter2("_blank",
				i18n.getLocalisedMessageText("burn.cfg.profile.info"));

		// Each dependent setting is greyed out while the burn.enabled checkbox is cleared.
		enable_burn_parameter.addEnabledOnSelection(minsize_param);
		
		enable_burn_parameter.addEnabledOnSelection(burn_speed_param);
		
		enable_burn_parameter.addEnabledOnSelection(forced_drive_param);
		
		enable_burn_parameter.addEnabledOnSelection(burn_profile_param);

		enable_burn_parameter.addEnabledOnSelection(profile_info);
		
		// This value is read only here, and no listener re-reads it, so the rest of init depends
		// on its state at startup.
		if (!enable_burn_parameter.getValue()) {
			// Burning is disabled, nothing to launch. Init still ends here, so destroy() can
			// remove the settings.
			synchronized (BurnGlobals.class) {
				initialising = false;
				initialised = true;
				if (destroyed) {
					destroy(true);
				}
			}
			return false;
		}

		burnManager = new BurnManager();

		{
			minSrcSize = pi.getPluginconfig().getPluginIntParameter(
					CFG_MINSRCSIZE, MIN_BURNITEM_SIZE);
			pi.getPluginconfig().addListener(new PluginConfigListener() {
				public void configSaved() {
					minSrcSize = pi.getPluginconfig().getPluginIntParameter(
							CFG_MINSRCSIZE, MIN_BURNITEM_SIZE);
				}
			});
		}

		viewModel = pi.getUIManager().createLoggingViewModel(logger, true);
		viewModel.setConfigSectionID("burn.plugin.name");

		{
			// Transcodes go under the client's default save path, falling back to the current
			// directory when that setting is null or empty.
			String default_save_dir = COConfigurationManager.getStringParameter(
					"Default save path");
			if (default_save_dir == null || default_save_dir.length() == 0) {
				default_save_dir = ".";
			}
			File dirDefaultSavePath = new File(default_save_dir);

			transcodesDir = new File(new File(dirDefaultSavePath, "Vuze DVDs"),
					"Transcodes");
			if (!transcodesDir.exists()) {
				transcodesDir.mkdirs();
			}
		}

		try {
			// The listener removes itself after the first deviceManagerLoaded, so device setup
			// runs once. If getting the singleton throws, the error is only printed and device
			// setup never runs.
			dm = DeviceManagerFactory.getSingleton();
			dm.addListener(new DeviceManagerListener() {
				public void deviceManagerLoaded() {
					setupBurnTranscodeDevice(dm);
					dm.removeListener(this);
				}
				public void deviceAttentionRequest(Device device) {
				}
				public void deviceAdded(Device device) {
				}
				public void deviceRemoved(Device device) {
				}
				public void deviceChanged(Device device) {
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// initializationComplete attaches a licence listener that refreshes every open BurnFTUX
		// view. closedownInitiated flags closing and stops the running transcode jobs.
		pi.addListener(new PluginListener() {
			public void initializationComplete() {
				featman = pi.getUtilities().getFeatureManager();

				featman_listener = new FeatureManager.FeatureManagerListener() {
					private void updateFTUX() {
						try {
							SkinView bviews[] = SkinViewManager.getMultiByClass(BurnFTUX.class);
							if (bviews != null) {
								for (SkinView bview : bviews) {
									((BurnFTUX)bview).updateLicenceInfo();
								}
							}
						} catch (Throwable t) { }
					}

					@Override
					public void licenceRemoved(FeatureManager.Licence licence) {
						updateFTUX();
					}
					
					@Override
					public void licenceChanged(FeatureManager.Licence licence) {
						updateFTUX();
					}
					
					@Override
					public void licenceAdded(FeatureManager.Licence licence) {
						updateFTUX();
					}
				};
				featman.addListener(featman_listener);
			}

			public void closedownInitiated() {
				willBeClosing = true;

				stopAllTranscodes();
			}

			public void closedownComplete() {
			}
		});
		// If destroy was called while initialising, it only set destroyed. Teardown therefore runs
		// here with force set, because the plain call would now return early.
		synchronized (BurnGlobals.class) {
			initialising = false;
			initialised = true;
			if (destroyed) {
				destroy(true);
				return false;
			}
		}
		return true;
	}

	/**
	 * @return [last selected tv_norm, default tv_norm{pal/ntsc}, country name]
	 */
	public static String[] getDefaultEncodingAndCountry() {
		// A missing dvd_format, or one equal to 1, selects "ntsc"; any other value, such as 2,
		// selects "pal".
		Map country_data = VersionCheckClient.getSingleton().getCountryInfo();

		Long dvd_format = (Long) country_data.get("dvd_format");

		String tv_norm;

		if (dvd_format == null || dvd_format.longValue() == 1) {
			tv_norm = TV_ENCODING_NTSC;

		} else {
			tv_norm = TV_ENCODING_PAL;
		}

		// get last deliberately selected format

		String tv_norm_last = pi.getPluginconfig().getPluginStringParameter(
				"dvd.format.default", tv_norm);

		// let's work out a "nice" country name

		String country = null;

		String cc = (String) country_data.get("cc");

		// Takes the first available Locale whose country code equals cc and uses its display name.
		if (cc != null) {
			Locale[] locales = Locale.getAvailableLocales();
			for (Locale locale : locales) {

				if (locale.getCountry().equals(cc)) {
					country = locale.getDisplayCountry();
					break;
				}
			}
		}

		// Falls back to a fixed region list chosen by the detected norm when cc is absent or
		// matches no locale.
		if (country == null) {

			if (tv_norm.equals(TV_ENCODING_NTSC)) {
				country = "USA, Canada, Japan";
			} else {
				country = "Europe, Australia, China";
			}
		}

		return (new String[] {
			tv_norm_last,
			tv_norm,
			country
		});
	}

	/**
	 * The value stored here is what getDefaultEncodingAndCountry returns as its first element.
	 */
	public static void setDefaultEncoding(String _encoding) {
		pi.getPluginconfig().setPluginParameter("dvd.format.default", _encoding);
	}

	public static void setUI(UISWTInstance uiInstance) {
		ui = uiInstance;
	}

	/**
	 * Runs from deviceManagerLoaded and returns early when destroy has already been recorded.
	 */
	private static void setupBurnTranscodeDevice(DeviceManager dm) {
		try {
			synchronized (BurnGlobals.class) {
				if (destroyed) {
					return;
				}
			}
			transcodeQueue = dm.getTranscodeManager().getQueue();

			// 3: media renderer device type
			dmr = (DeviceMediaRenderer) dm.addVirtualDevice(3,
					device_uuid, "vuze.dvd",
					i18n.getLocalisedMessageText("burn.devicename"));

			// The renderer caches output in transcodesDir and is hidden, cannot copy to a folder
			// and cannot be removed.
			dmr.setWorkingDirectory(transcodesDir);
			dmr.setAlwaysCacheFiles(true);
			dmr.setHidden(true);
			dmr.setCanCopyToFolder(false);
			dmr.setCanRemove(false);

			// The map lock is held while snapshotting the files, attaching the listener and
			// replaying the snapshot. A fileAdded arriving from the renderer therefore waits, and
			// because put is keyed, a file seen both ways ends up as one entry.
			synchronized (mapKeyToTranscodeFile) {
				TranscodeFile[] files = dmr.getFiles();

				targetListener = new TranscodeTargetListener() {

					public void fileRemoved(TranscodeFile file) {
						synchronized (mapKeyToTranscodeFile) {
							mapKeyToTranscodeFile.remove(toKey(file));
						}
					}

					public void fileChanged(TranscodeFile file, int type, Object data) {
					}

					public void fileAdded(TranscodeFile file) {
						synchronized (mapKeyToTranscodeFile) {
							mapKeyToTranscodeFile.put(toKey(file), file);
						}
					}
				};

				dmr.addListener(targetListener);

				for (TranscodeFile file : files) {
					targetListener.fileAdded(file);
				}
			}

			TranscodeProvider[] providers = dm.getTranscodeManager().getProviders();

			for (TranscodeProvider provider : providers) {

				// 1: the Vuze transcode provider
				if (provider.getID() == 1) {
					vuzeProvider = provider;

					// Three files per norm, matching the three burn.profile suffixes that
					// getProfile appends, all read from assetDir.
					String[] profile_names = {
						"dvd-ntsc.properties",
						"dvd-ntsc-44.1.properties",
						"dvd-ntsc-6ch.properties",

						"dvd-pal.properties",
						"dvd-pal-44.1.properties",
						"dvd-pal-6ch.properties",
					};

					for (String profile_name : profile_names) {
						File profile = new File(assetDir, profile_name);

						provider.addProfile(profile);
					}
				}
			}
			
			// Called only after the queue, renderer, map and profiles are in place; any Throwable
			// before this point skips it.
			burnManager.transcoderAvailable();
		} catch (Throwable t) {
			Debug.out(t);
		}
	}

	/**
	 * For example, source index 0 with profile "NTSC DVD" gives "<base32 of hash>:0:NTSC DVD". Any
	 * Throwable leaves the key as the empty string.
	 */
	protected static String toKey(TranscodeFile file) {
		String key = "";
		try {
			byte[] hash = file.getSourceFile().getDownloadHash();
			key = Base32.encode(hash) + ":" + file.getSourceFile().getIndex() + ":"
					+ file.getProfileName();
		} catch (Throwable e) {
		}
		return key;
	}

	/**
	 * The key is fileHash plus ":" plus the profile name, so fileHash must already carry the
	 * "<base32 hash>:<index>" part for the lookup to match toKey. Deleted files are pruned from
	 * the map when they are found here.
	 */
	public static TranscodeFile findTranscodeFile(String fileHash,
			TranscodeProfile profile) {
		if (fileHash == null) {
			return null;
		}
		synchronized (mapKeyToTranscodeFile) {
			String profileName = profile.getName();
			String key = fileHash + ":" + profileName;
			TranscodeFile transcodeFile = mapKeyToTranscodeFile.get(key);
			if (transcodeFile != null && transcodeFile.isDeleted()) {
				mapKeyToTranscodeFile.remove(key);
				return null;
			}
			return transcodeFile;
		}
	}

	/**
	 * Holds the map lock while walking it. Entries without a job, or whose job is already in state
	 * 6, are skipped, and every other job is stopped.
	 */
	public static void stopAllTranscodes() {
		synchronized (mapKeyToTranscodeFile) {
			Collection<TranscodeFile> transcodes = mapKeyToTranscodeFile.values();

			for (TranscodeFile transcodeFile : transcodes) {
				if (transcodeFile == null) {
					continue;
				}
				TranscodeJob job = transcodeFile.getJob();
				if (job == null) {
					continue;
				}
				// 6: stopped
				if (job.getState() == 6) {
					// ignore
				} else {
					job.stop();
				}
			}
		}
	}

	/**
	 * Drops text without logging until init has created the channel.
	 */
	public static void log(String text) {
		if (logger != null) {
			logger.log(text);
		}
	}

	/**
	 * Repeated calls after the first return immediately, because destroyed stays set.
	 */
	public static void destroy() {
		destroy(false);
	}
	/**
	 * forceDestroy lets init run the teardown even though destroyed is already true.
	 */
	private static void destroy(boolean forceDestroy) {
		synchronized (BurnGlobals.class) {
			if (destroyed && !forceDestroy) {
				return;
			}
			destroyed = true;
			// While init is running, or before it has finished, this only records destroyed, and
			// init performs the teardown when it checks the flag at its end.
			if (initialising || !initialised) {
				return; // closing will be done by init
			}
		}
		// viewModel, configModel and burnManager are set to null after being destroyed, so a later
		// forced call does not destroy them twice.
		if (featman != null) {
			featman.removeListener(featman_listener);
		}
		if (viewModel != null) {
			viewModel.destroy();
			viewModel = null;
		}
		if (configModel != null) {
			configModel.destroy();
			configModel = null;
		}
		if (burnManager != null) {
			burnManager.destroy();
			burnManager = null;
		}
		if (dmr != null && targetListener != null) {
			dmr.removeListener(targetListener);
		}
	}

	public static void reset() {
	}

	public static int getBurnSpeed() {
		PluginConfig config = pi.getPluginconfig();
		return config.getPluginIntParameter("burn.speed");
	}

	/**
	 * The setting defaults to "", which means no forced drive. Only the ID is filled, so
	 * fixupDriveInfo returns the result unchanged because name and model are null.
	 */
	public static BurnDriveInfo getForcedDrive() {
		PluginConfig config = pi.getPluginconfig();
		String fd = config.getPluginStringParameter("forced.drive", null);
		if (fd == null || fd.length() == 0) {
			return null;
		}
		return new BurnDriveInfo(null, null, fd);
	}

	/**
	 * Returns null when no drive was ever stored; name and model may come back null because
	 * storeLastDriveInfo removes those keys.
	 */
	public static BurnDriveInfo getDriveInfoFromConfig() {
		PluginConfig config = pi.getPluginconfig();
		String driveID = config.getPluginStringParameter("last.drive", null);
		if (driveID == null) {
			return null;
		}
		String name = config.getPluginStringParameter("last.drive.name", null);
		String model = config.getPluginStringParameter("last.drive.model", null);
		return new BurnDriveInfo(name, model, driveID);
	}

	/**
	 * A null model or name removes its key rather than leaving an older value behind.
	 */
	public static void storeLastDriveInfo(BurnDriveInfo driveInfo) {
		PluginConfig config = pi.getPluginconfig();
		config.setPluginParameter("last.drive", driveInfo.id);
		if (driveInfo.model == null) {
			config.removePluginParameter("last.drive.model");
		} else {
			config.setPluginParameter("last.drive.model", driveInfo.model);
		}
		if (driveInfo.name == null) {
			config.removePluginParameter("last.drive.name");
		} else {
			config.setPluginParameter("last.drive.name", driveInfo.name);
		}
	}

	/**
	 * For example, a stored drive with name X, model Y and ID A, when the list holds X/Y under ID
	 * B, returns B and stores it if updateConfig is set. An X/Y entry with ID A returns the
	 * original at once. Among several X/Y entries with other IDs, the last one wins.
	 */
	public static BurnDriveInfo fixupDriveInfo(List<BurnDriveInfo> dvdDrives,
			final BurnDriveInfo driveInfo, boolean updateConfig) {
		if (driveInfo == null) {
			BurnGlobals.log("FixpDriveInfo->driveInfo null, returning null");
			return null;
		}

		if (driveInfo.name == null || driveInfo.model == null) {
			BurnGlobals.log("FixpDriveInfo-> No drive model or name, going with "
					+ driveInfo.id);
			return driveInfo;
		}

		// let's go with a match on model+name, and
		// then a match on ID 
		// otherwise the original driveInfo

		BurnDriveInfo maybe_match = null;
		for (BurnDriveInfo test_info : dvdDrives) {
			if (driveInfo.name.equals(test_info.name)
					&& driveInfo.model.equals(test_info.model)) {
				if (driveInfo.id.equals(test_info.id)) {
					BurnGlobals.log("FixpDriveInfo-> model+name match to existing id "
							+ driveInfo.id);
					return driveInfo;
				}

				maybe_match = test_info;
			}
		}

		if (maybe_match != null) {
			BurnGlobals.log("FixpDriveInfo-> model+name stored for " + driveInfo.id
					+ " match DIFFERENT id of " + maybe_match.id + ". Switched to "
					+ maybe_match.id);

			if (updateConfig) {
				storeLastDriveInfo(maybe_match);
			}
			return maybe_match;
		}

		BurnGlobals.log("FixpDriveInfo-> could not find match, using " + driveInfo.id);

		// no idea. return what we were given
		return driveInfo;
	}

	/**
	 * Runs exe with name as its working directory, reads standard output to end of stream in the
	 * default charset and trims it. An output path that exists replaces name with its absolute
	 * form; otherwise, or on any failure, name is returned unchanged.
	 */
	private static String getShortFileName(File exe, String name) {
		Process process = null;

		try {
			ProcessBuilder pb = new ProcessBuilder(exe.getAbsolutePath());

			pb.directory(new File(name));

			process = pb.start();

			InputStream is = process.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while (true) {
				byte[] buffer = new byte[4096];

				int len = is.read(buffer);

				if (len <= 0) {
					break;
				}

				baos.write(buffer, 0, len);
			}

			String res = new String(baos.toByteArray()).trim();

			if (res.length() > 0) {
				File short_file = new File(res);

				if (short_file.exists()) {
					name = short_file.getAbsolutePath();
				}
			}
		} catch (Throwable e) {

			Debug.out(e);

		} finally {

			if (process != null) {

				try {
					// Destroyed in finally, so the child process does not outlive the call whether
					// or not the read succeeded.
					process.destroy();
				} catch (Throwable e) {

					Debug.printStackTrace(e);
				}
			}
		}
		return name;
	}

	public static String shortenName(String name) {
		if (name == null) {
			return "null";
		}
		// Produces the hex of String.hashCode in angle brackets, followed by FileUtil's extension
		// of the name.
		return "<" + Integer.toHexString(name.hashCode()) + ">"
				+ FileUtil.getExtension(name);
	}

	/**
	 * "pal" picks the PAL profile, and any other value, including null, picks NTSC. The result is
	 * null until setupBurnTranscodeDevice has found provider 1.
	 */
	public static TranscodeProfile getProfile(String tv_norm) {
		if (vuzeProvider == null) {
			return null;
		}

		PluginConfig config = pi.getPluginconfig();

		String suffix = config.getPluginStringParameter("burn.profile");

		if (TV_ENCODING_PAL.equals(tv_norm)) {
			return vuzeProvider.getProfile("vuzexcode:PAL DVD" + suffix);
		} else {
			return vuzeProvider.getProfile("vuzexcode:NTSC DVD" + suffix);
		}
	}
}
