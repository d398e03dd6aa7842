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
import org.gudy.azureus2.plugins.ui.model.BasicPluginConfigModel;
import org.gudy.azureus2.plugins.ui.model.BasicPluginViewModel;
import org.gudy.azureus2.plugins.utils.FeatureManager;
import org.gudy.azureus2.plugins.utils.LocaleUtilities;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;

public class BurnGlobals {

  public final static String MEDIASTATE_CD = "DRDeviceMediaStateCD";

  public final static String MEDIASTATE_DISC_NOT_EMPTY = "DRDeviceMediaStateNotEmpty";

  public final static String MEDIASTATE_NODISC = "DRDeviceMediaStateNone";

  public final static String MEDIASTATE_UNKNOWNDISC = "DRDeviceMediaStateUnknown";

  public final static String MEDIASTATE_DUALLAYER = "DRDeviceMediaStateDualLayer";

  public final static String MEDIASTATE_NODRIVER = "DRDeviceMediaStateNoDriver";

	public static final String MEDIASTATE_NOTDVDR_PRE = "DRDeviceMediaStateNotDVDR:";

	public static final String MEDIASTATE_DVDROM_DISC = "DRDeviceMediaStateDVDROMDISC";

	public static final String MEDIASTATE_NEEDS_BLANKING = "DRDeviceMediaStateNeedsBlanking";

  public static final String device_uuid		= "6dc58668-ed40-236d-2327-ab7705729d8e";

	public static  String TV_ENCODING_NTSC	= "ntsc";
	public static  String TV_ENCODING_PAL		= "pal";

	public static PluginInterface pi;

	public static LocaleUtilities i18n;

	public static File burnDir 			= new File("bin");
	
	public static File assetDir 		= new File(".");
	
	public static File transcodesDir;

	public static BurnManager burnManager;

	public static TranscodeQueue transcodeQueue;

	public static DeviceMediaRenderer dmr;

	public static DeviceManager dm;

	public static UISWTInstance ui;
	
	public static final Map<String, TranscodeFile> mapKeyToTranscodeFile = new HashMap<String, TranscodeFile>();
	
	/**
	 * 500 * 1024 = 512000, the default for burn.minsrcsize.
	 */
	private static final int MIN_BURNITEM_SIZE = 500 * 1024;

	protected static final String CFG_MINSRCSIZE = "burn.minsrcsize";

	protected static final int TITLE_LIMIT = 32;

	public static long DVD_VIDEO_CAPACITY = 4690000000L;

	static final String PATH_SKIN_DEFS = "com/calremex/plugin/burn/skins/";

	public static FeatureManager featman;

	static FeatureManager.FeatureManagerListener featman_listener;

	static final String FILE_SKINIMAGES_DEFS = "skinImages.properties";

	private static LoggerChannel logger;

	private static final boolean TEST_IN_ECLIPSE = false; 
	
  private static BasicPluginConfigModel configModel;
	private static BasicPluginViewModel viewModel;

	private static boolean initialising;
	private static boolean initialised;
	private static boolean destroyed;
	
	protected static long minSrcSize;

	public static boolean willBeClosing;

	private static TranscodeProvider vuzeProvider;

	private static TranscodeTargetListener targetListener;
	
	public static boolean init(PluginInterface _pi) {
		
		synchronized ( BurnGlobals.class ){
			
			if ( destroyed ){
					
				return( false );
			}
			
			// Marks init as running so a destroy() arriving meanwhile only sets destroyed and
			// returns; the real teardown then happens at the end of this method.
			initialising	= true;
		}
		
		pi = _pi;
		
		i18n = pi.getUtilities().getLocaleUtilities();
		
		String adjusted_plugin_dir_name = pi.getPluginDirectoryName();
	
		if ( Constants.isWindows ){
			
			File exe = new File( new File( adjusted_plugin_dir_name, "bin" ), "vzspath.exe" );

			// On Windows the plugin directory is replaced by the path the helper prints, if that
			// path exists. It stays unchanged on any failure.
			adjusted_plugin_dir_name = getShortFileName( exe, adjusted_plugin_dir_name );
		}
	
		burnDir = new File (adjusted_plugin_dir_name, "bin");
		
		assetDir = new File (adjusted_plugin_dir_name, "assets");
		
		i18n.integrateLocalisedMessageBundle("com.calremex.plugin.burn.internat.messages");

		burnManager = new BurnManager();
		
		logger = pi.getLogger().getTimeStampedChannel("azburn");
		// The diagnostic log is capped at 512 KiB (524288 bytes).
		logger.setDiagnostic(1024 * 512, true);
		
		// This reaches a private field through reflection to switch on "force" in the diagnostic
		// logger. If that fails it is only reported, and logging still works.
		try {
			Field declaredField = logger.getClass().getDeclaredField("diagnostic_logger");
			declaredField.setAccessible(true);
			Object object = declaredField.get(logger);
			Field declaredField2 = object.getClass().getDeclaredField("force");
			declaredField2.setAccessible(true);
			declaredField2.set(object, true);
		} catch (Throwable e) {
			Debug.out(e);
		}

		logger.log(pi.getPluginName() + " " + pi.getPluginVersion());
		
    UIManager uiManager = pi.getUIManager();
    
    configModel = uiManager.createBasicPluginConfigModel("burn.plugin.name");
    configModel.addIntParameter2(CFG_MINSRCSIZE, "burn.cfg.minsrc",
				MIN_BURNITEM_SIZE);
		configModel.addIntParameter2("burn.speed", "burn.speed", 0);
		configModel.addStringParameter2("forced.drive", "burn.forced.drive", "");
		// Each value is a suffix appended to the profile name in getProfile. For example, " 44.1"
		// with PAL gives "vuzexcode:PAL DVD 44.1". The empty value selects the plain profile.
		configModel.addStringListParameter2("burn.profile", "burn.cfg.profile",
				new String[] {
					"",
					" 44.1",
					" 6ch"
				},
				new String[] {
						"Standard (48k Audio)",
						"Compat (44.1k Audio)",
						"6 channel",
				}, "");

		configModel.addInfoParameter2("_blank",
				i18n.getLocalisedMessageText("burn.cfg.profile.info"));
		minSrcSize = pi.getPluginconfig().getPluginIntParameter(CFG_MINSRCSIZE,
				MIN_BURNITEM_SIZE);
		pi.getPluginconfig().addListener(new PluginConfigListener() {
			@Override
			public void configSaved() {
				// The cached minimum is re-read on every config save, so a change applies without
				// a restart.
				minSrcSize = pi.getPluginconfig().getPluginIntParameter(
						CFG_MINSRCSIZE, MIN_BURNITEM_SIZE);
			}
		});

		viewModel = pi.getUIManager().createLoggingViewModel(logger, true);
		viewModel.setConfigSectionID("burn.plugin.name");

		String savePath = COConfigurationManager.getStringParameter(
				"Default save path");
		// With no default save path the transcodes go under the working directory, as ./Vuze
		// DVDs/Transcodes.
		if (savePath == null || savePath.length() == 0) {
			savePath = ".";
		}
		File dirDefaultSavePath = new File( savePath );
		File dirVuzeDVDs = new File( dirDefaultSavePath, "Vuze DVDs");
		transcodesDir = new File(dirVuzeDVDs, "Transcodes");
		if (!transcodesDir.exists())
			transcodesDir.mkdirs();

		try {
			dm = DeviceManagerFactory.getSingleton();
			
			dm.addListener(new DeviceManagerListener() {
				
				@Override
				public void deviceRemoved(Device device) {
				}
				
				@Override
				public void deviceManagerLoaded() {
					// Setup runs once. The listener then unregisters itself so later loads do not
					// add the virtual device again.
					setupBurnTranscodeDevice(dm);
					dm.removeListener(this);
				}
				
				@Override
				public void deviceChanged(Device device) {
				}
				
				@Override
				public void deviceAttentionRequest(Device device) {
				}
				
				@Override
				public void deviceAdded(Device device) {
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		pi.addListener(new PluginListener() {
			
			@Override
			public void initializationComplete() {
			}
			
			@Override
			public void closedownInitiated() {
				// The flag is set before the jobs are stopped, so anything checking it during the
				// stop already sees the closedown.
				willBeClosing = true;

				stopAllTranscodes();
			}
			
			@Override
			public void closedownComplete() {
			}
		});
		
		synchronized ( BurnGlobals.class ){
						
			initialising	= false;
			
			initialised		= true;
			
			// A destroy() that came in while init was running was deferred; force is needed
			// because destroyed is already true and would otherwise make destroy return at once.
			if ( destroyed ){
				
				destroy( true );
				
				return( false );
			}
		}
		
		return true;
	}
	
	public static String[] getDefaultEncodingAndCountry()
	{
		Map<String,Object> info = VersionCheckClient.getSingleton().getCountryInfo();
		
		Long dvd_format = (Long) info.get( "dvd_format" );
		
		// A missing dvd_format, or the value 1, means NTSC. Any other value means PAL.
		String default_encoding = dvd_format == null || dvd_format == 1?TV_ENCODING_NTSC:TV_ENCODING_PAL;
		
		String encoding = pi.getPluginconfig().getPluginStringParameter( "dvd.format.default", default_encoding );
		
		// The country stays null when the country info has no "cc" entry or no locale has that
		// country code. The region text below is then used.
		String	country = null;
		
		String cc = (String)info.get( "cc" );
		
		if ( cc != null ){
			
			Locale[] l = Locale.getAvailableLocales();
			
		    for ( Locale lo: l ){
		    	
		        if ( lo.getCountry().equals( cc )){
		        	
		        	country = lo.getDisplayCountry();
		        	
		        	break;
		        }
		    }
		}
		
		if ( country == null ){
			
			if ( default_encoding.equals( TV_ENCODING_NTSC )){
				
				country = "USA, Canada, Japan";
				
			}else{
				
				country = "Europe, Australia, China";
			}
		}
		
		// The array holds the saved encoding (or the default), then the default encoding, then a
		// country or region label.
		return( new String[]{ encoding, default_encoding, country });
	}
	
	public static void setDefaultEncoding(
		String		encoding )
	{
		pi.getPluginconfig().setPluginParameter( "dvd.format.default", encoding );

	}
	public static void setUI(UISWTInstance uiInstance) {  
		ui = uiInstance;
	}
	
	private static void setupBurnTranscodeDevice(final DeviceManager dm) {
		try {
			synchronized (BurnGlobals.class) {
				// The device manager can finish loading after destroy(), so setup is skipped then.
				if (destroyed) {
					return;
				}
			}
			transcodeQueue  = dm.getTranscodeManager().getQueue();
			dmr = (DeviceMediaRenderer) dm.addVirtualDevice(3,
					device_uuid, "vuze.dvd", i18n.getLocalisedMessageText("burn.devicename"));
			dmr.setWorkingDirectory(transcodesDir);
			dmr.setAlwaysCacheFiles(true);
			dmr.setHidden(true);
			dmr.setCanCopyToFolder(false);
			dmr.setCanRemove(false);
			
			synchronized (mapKeyToTranscodeFile) {
				TranscodeFile[] files = dmr.getFiles();
  			// The listener is created and registered while the map lock is held, so its callbacks
  			// block until the existing files below have been replayed into the map.
  			targetListener = new TranscodeTargetListener() {
  				@Override
  				public void fileRemoved(TranscodeFile file) {
  					synchronized (mapKeyToTranscodeFile) {
  						mapKeyToTranscodeFile.remove(toKey(file));
  					}
  				}

  				@Override
  				public void fileChanged(TranscodeFile transcode_target,
  						int type, Object data) {
  				}

  				@Override
  				public void fileAdded(TranscodeFile file) {
						synchronized (mapKeyToTranscodeFile) {
							mapKeyToTranscodeFile.put(toKey(file), file);
						}
  				}
  			};
				dmr.addListener(targetListener);
				
				// Files that existed before the listener was added get no fileAdded event, so they
				// are fed through the listener by hand.
				for (TranscodeFile file : files) {
  				targetListener.fileAdded(file);
				}
			}
			
			TranscodeProvider[] providers = dm.getTranscodeManager().getProviders();
			for (TranscodeProvider provider : providers) {
				// provider 1 is the built-in Vuze transcoder
				if (provider.getID() == 1) {
					vuzeProvider = provider;
					String[] profiles = {
						"dvd-ntsc.properties",
						"dvd-ntsc-44.1.properties",
						"dvd-ntsc-6ch.properties",
						"dvd-pal.properties",
						"dvd-pal-44.1.properties",
						"dvd-pal-6ch.properties", //$NON-NLS-1$
					};
					for (String profile : profiles) {
						File profDef = new File( assetDir, profile );
						provider.addProfile(profDef);
					}
				}
			}
			
			// This is called only after the DVD profiles are registered, so getProfile can find
			// them from then on.
			burnManager.transcoderAvailable();
		} catch (Throwable e) {
			Debug.out(e);
		}
	}
	
	protected static String toKey(TranscodeFile file) {
		String key = "";
		try {
			byte[] downloadHash = file.getSourceFile().getDownloadHash();
			key = Base32.encode(downloadHash)
					+ ":" + file.getSourceFile().getIndex() //$NON-NLS-1$
					+ ":" + file.getProfileName();
		} catch (Throwable t) {
		}
		return key;
	}

	/**
	 * 
	 * @param fileHash
	 * @param profile
	 * 
	 * @return null if not found
	 */
	public static TranscodeFile findTranscodeFile(String fileHash,
			TranscodeProfile profile) {
		if (fileHash == null) {
			return null;
		}
		
		synchronized (mapKeyToTranscodeFile) {
			String profileName = profile.getName();
			// fileHash must already carry the ":<index>" part, because stored keys are hash, index
			// and profile name joined by colons. Example: "ABCD...:2" with profile "NTSC DVD"
			// looks up "ABCD...:2:NTSC DVD". profile must not be null.
			String key = fileHash + ":" + profileName;
				
			TranscodeFile transcodeFile = mapKeyToTranscodeFile.get(key);
			
			// Deleted entries are removed lazily here rather than trusted as hits.
			if (transcodeFile != null && transcodeFile.isDeleted()) {
				mapKeyToTranscodeFile.remove(key);
				return null;
			}
			
			return transcodeFile;
		}
	}

	public static void stopAllTranscodes() {
		synchronized (mapKeyToTranscodeFile) {
			Collection<TranscodeFile> values = mapKeyToTranscodeFile.values();
			for (TranscodeFile transcodeFile : values) {
				if (transcodeFile == null) {
					continue;
				}
				TranscodeJob job = transcodeFile.getJob();
				if (job == null) {
					continue;
				}
				// Jobs in state 6 are left alone. The map lock is held while each job is stopped.
				if (job.getState() != 6)
					job.stop();
			}
		}
	}

	public static void log(String s) {
		if (logger != null) {
			logger.log(s);
		}
	}

	public static void destroy() {
		destroy( false );
	}
	
	private static void destroy(boolean force) {
		
		synchronized ( BurnGlobals.class ){
			
			if ( destroyed && !force ){
				
				return;
			}
			
			// Once set, destroyed is never cleared, so later init calls return false.
			destroyed	= true;
			
			if ( initialising || !initialised ){
									
					// init() calls destroy(true) once it has finished
				
				return;
			}
		}
		
		if (featman != null) {
			featman.removeListener(featman_listener);
		}
		
		if ( viewModel != null ){
			viewModel.destroy();
			viewModel = null;
		}
		if ( configModel != null ){
			configModel.destroy();
			configModel = null;
		}
		if ( burnManager != null ){
			burnManager.destroy();
			burnManager = null;
		}
		
		// The listener is removed only if setup got far enough to create both objects.
		if (dmr != null && targetListener != null) {
			dmr.removeListener(targetListener);
		}
	}

	public static void reset() {
		
	}

	public static int getBurnSpeed() {
		PluginConfig config = pi.getPluginconfig();
		// Returns the stored burn.speed setting, which defaults to 0 in the config model.
		return config.getPluginIntParameter("burn.speed");
	}
	
	public static BurnDriveInfo getForcedDrive() {
		PluginConfig config = pi.getPluginconfig();
		String fd = config.getPluginStringParameter("forced.drive", null);
		// An empty or missing setting means no drive is forced. The result carries only an id,
		// with no name or model.
		if (fd == null || fd.length() == 0) {
			return null;
		}
		return new BurnDriveInfo(null, null, fd);
	}
	
	public static BurnDriveInfo getDriveInfoFromConfig() {
		PluginConfig config = pi.getPluginconfig();
		String driveID = config.getPluginStringParameter("last.drive", null);
		// The name and model may still be null when only an id was stored.
		if (driveID == null) {
			return null;
		}
		String name = config.getPluginStringParameter("last.drive.name", null);
		String model = config.getPluginStringParameter("last.drive.model", null);
		BurnDriveInfo driveInfo = new BurnDriveInfo(name, model, driveID);
		return driveInfo;
	}
	
	public static void storeLastDriveInfo(BurnDriveInfo driveInfo) {
		PluginConfig config = pi.getPluginconfig();
		config.setPluginParameter("last.drive", driveInfo.id);
		// Absent values are removed rather than kept, so an old name or model cannot pair with a
		// new id.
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
	 * Matches a BurnDriveInfo against the available drives by name and model.
	 * If a drive with the same name and model but a different id is found,
	 * that drive is returned instead.
	 * 
	 * @param dvdDrives drives to match against
	 * @param driveInfo can be <code>null</code>
	 * @param save Whether to save in config if match found for another id
	 * @return the best matching driveInfo
	 */
	public static BurnDriveInfo fixupDriveInfo(List<BurnDriveInfo> dvdDrives,
			BurnDriveInfo driveInfo, boolean save) {

		if (driveInfo == null) {
			log("FixpDriveInfo->driveInfo null, returning null");
			return null;
		}

		// Matching needs both a name and a model. Without them the stored id is used as is.
		// driveInfo.id must not be null.
		if (driveInfo.name == null || driveInfo.model == null) {
			log("FixpDriveInfo-> No drive model or name, going with " + driveInfo.id);
			return driveInfo;
		}

		BurnDriveInfo foundMatch = null;
		
		for (BurnDriveInfo driveInfo2 : dvdDrives) {
			if (!driveInfo.name.equals(driveInfo2.name)) {
				continue;
			}
			if (!driveInfo.model.equals(driveInfo2.model)) {
				continue;
			}

			// An exact id match among same-name, same-model drives wins at once.
			if (driveInfo.id.equals(driveInfo2.id)) {
				log("FixpDriveInfo-> model+name match to existing id " + driveInfo.id);
				return driveInfo;
			}
			
			// If several drives share the name and model but differ in id, the last one in the
			// list wins.
			foundMatch = driveInfo2;
		}


		if (foundMatch != null) {
			log("FixpDriveInfo-> model+name stored for " + driveInfo.id
					+ " match DIFFERENT id of " + foundMatch.id + ". Switched to " + foundMatch.id);
			if (save) {
				storeLastDriveInfo(foundMatch);
			}
			return foundMatch;
		}
		log("FixpDriveInfo-> could not find match, using " + driveInfo.id);
		return driveInfo;
	}

  // Runs the helper exe in the given directory and uses its output as the
  // short path form of the name; keeps the original name if that fails
  private static String getShortFileName(File exe, String name) {
  	
  	Process process = null;

  	try {
  		ProcessBuilder pb = new ProcessBuilder(exe.getAbsolutePath());            
  		pb.directory(new File( name ));
  		
  		process = pb.start();
  		
  		InputStream stream = process.getInputStream();
  		
  		ByteArrayOutputStream baos = new ByteArrayOutputStream();
  		
  		while (true) {
    		
  			byte[] buffer = new byte[4096];
    		
  			int len = stream.read( buffer );
    		
  			// Reads the helper's output until the end of the stream. The output is decoded with
  			// the platform default charset.
  			if ( len <= 0 ){
    			
  				break;
  			}
    	
  			baos.write( buffer, 0, len );
    	}
    	
    	String result = new String( baos.toByteArray()).trim();
    	
    	if ( result.length() > 0 ){
    		
    		File short_file = new File( result );
    		
    		// The output is accepted only if it names an existing file or directory.
    		if ( short_file.exists()){
    		
    			name = short_file.getAbsolutePath();
    		}
    	}

  	} catch( Throwable e ){
  		
  		Debug.out( e );
  		
  	} finally {
  		
  		if ( process != null ){
  			
    		try{
    			// The process is destroyed whether or not its output was used.
    			process.destroy();
    			
    		}catch( Throwable e ){
    			
    			Debug.printStackTrace(e);
    		}
    	}
  	}

    return( name );
  }

	public static String shortenName(String name) {
		if (name == null) {
			return "null";
		}
		// Gives the name's hex hash code in angle brackets, followed by its extension.
		return "<" + Integer.toHexString(name.hashCode()) + ">"
				+ FileUtil.getExtension(name);
	}

	public static TranscodeProfile getProfile(String tvEncoding) {
		// Returns null until the device manager has loaded and the built-in provider was found.
		if (vuzeProvider == null) {
			return null;
		}
		String suffix;
		PluginConfig config;
		  config = pi.getPluginconfig();
		  suffix = config.getPluginStringParameter("burn.profile");

	  return TV_ENCODING_PAL.equals(tvEncoding)
					? vuzeProvider.getProfile("vuzexcode:PAL DVD" + suffix)
					: vuzeProvider.getProfile("vuzexcode:NTSC DVD" + suffix);
	  }
}
