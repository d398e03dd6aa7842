/*
 * Finds which DVD-burn licence currently applies and keeps its trial counters. getValidLicense
 * returns the first valid full licence, otherwise the valid trial with the most remaining uses.
 * isValid checks the signature through decodeProperties, then the bound public key and the expiry
 * times. reduceBurnUse and increaseBurnFailCount write counters back onto whatever getValidLicense
 * picks, and getFullLicence looks for a non-trial licence without checking signatures.
 */
package com.calremex.plugin.burn;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;

import org.gudy.azureus2.core3.logging.LogAlert;
import org.gudy.azureus2.core3.logging.Logger;
import org.gudy.azureus2.core3.util.BDecoder;
import org.gudy.azureus2.core3.util.Base32;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.SystemTime;
import org.gudy.azureus2.plugins.PluginException;
import org.gudy.azureus2.plugins.utils.FeatureManager.FeatureDetails;
import org.gudy.azureus2.plugins.utils.FeatureManager.Licence;
import org.gudy.azureus2.plugins.utils.security.SEPublicKey;

public class BurnFeatureManagerUtils
{
	private static final String pub_exp = "10001";

	private static final String dvdburn_trial_modulus = "99b304b648a9557925fd9069ccc16b360ad69a35fd41052e4b506d2b4d3c8bb5bd4c62aaba694bc8470bf288da036ee48dee5cb8a6600f9a9ed53a9e54831864ec27c776f74706d6a1d4075568b9f2ffccbc875a8d6dc805ced62586fb9cbb2269053ee458738baa1346b3d1a3bb66aa852f0c0054ce859b9b4e518f0524f9b50eab6316dc20dfdfcaf53f128f371e1826dda78c18a2d7ac2e9a5d3fcfbc3347";

	/**
	 * Each modulus is parsed as hex together with pub_exp to build the RSA verification key.
	 * isValid picks this one only for the "dvdburn" id.
	 */
	private static final String dvdburn_modulus = "ae7881e99961e637263ff17f97a87aa68d5d840ee8f6194039b7e69143324fdf618aff42f27a1b651d834775d898d534770cb7015ae3a5037006f62bfc24f6feb2f4ea4317419a1188df910a846360b070b2bc456a0c274b3a112b66420f274d5b8f566b4dcba85c42f515dd06eeff8783cd0056212bdb5ff21f3c3a940b62dcf3e083a94e339b534640086e6c16ddf8b69c2c8d95d322e28e360c04de175979";

	/*
	 * Two types of FeatureDetails:
	 *    dvdburn
	 *    dvdburn_trial
	 *      TrialUsesLimit
	 *      TrialUsesRemaining
	 *      TrialUsesFailCount
	 */

	public static FeatureDetails getValidLicense() {
		// Without a feature manager, no licence can be found, so null is returned.
		if (BurnGlobals.featman == null) {
			return null;
		}
		FeatureDetails[] featureDetails;

		FeatureDetails max_fd = null;
		featureDetails = BurnGlobals.featman.getFeatureDetails("dvdburn");
		// Full licences are checked first, and any valid one wins over every trial.
		for (final FeatureDetails fd : featureDetails) {
			if (isValid(fd)) {
				return fd;
			}
		}

		featureDetails = BurnGlobals.featman.getFeatureDetails("dvdburn_trial");
		// Starting at -1 means a valid trial with no TrialUsesRemaining, which reports -1, is
		// never chosen. For example, valid trials with 3 and 5 uses left give the one with 5, and
		// on a tie the first one found is kept.
		long maxRemainingUsages = -1;
		for (final FeatureDetails fd : featureDetails) {
			if (isValid(fd)) {
				long remainingUses = getRemainingUses(fd);
				if (remainingUses > maxRemainingUsages) {
					maxRemainingUsages = remainingUses;
					max_fd = fd;
				}
			}
		}
		return max_fd;
	}

	protected static boolean isValid(FeatureDetails fd) {

		try {
			// Any id other than "dvdburn" is verified against the trial modulus.
			Map<String, Object> properties = decodeProperties(
					fd,
					fd.getID().equals("dvdburn") ? dvdburn_modulus : dvdburn_trial_modulus);

			if (properties == null) {
				Debug.out("Failed to decode properties");
				return (false);
			}

			// If PublicKey is missing, the equals call below throws, and the catch block turns
			// that into false.
			String pk = (String) properties.get("PublicKey");

			SEPublicKey my_key = BurnGlobals.pi.getUtilities().getSecurityManager().getPublicKey(
					1, "validity-test");

			String my_key_str = Base32.encode(my_key.encodeRawPublicKey());

			if (!pk.equals(my_key_str)) {
				Debug.out("public key mismatch");
				return (false);
			}

			long now = SystemTime.getCurrentTime();

			Long lValidUntil = (Long) properties.get("ValidUntil");

			// An absent or zero ValidUntil means no expiry. The licence lapses only once that time
			// is strictly before now.
			if (lValidUntil != null && lValidUntil > 0 && lValidUntil < now) {

				return (false);
			}

			Long lValidOfflineUntil = (Long) properties.get("OfflineValidUntil");

			if (lValidOfflineUntil != null && lValidOfflineUntil > 0
					&& lValidOfflineUntil < now) {

				return (false);
			}
			return (true);

		} catch (Throwable e) {

			Debug.out("Licence check failed", e);

			// Any failure, such as a bad cast, a decode error or a missing key, counts as not
			// valid.
			return (false);
		}
	}

	public static boolean isTrial(FeatureDetails fd) {
		Long lIsTrial = (Long) fd.getProperty("IsTrial");
		// Any nonzero value marks a trial.
		return lIsTrial == null ? false : lIsTrial != 0;
	}

	public static long getRemainingUses(FeatureDetails fd) {
		if (fd == null) {
			return 0;
		}
		Long lRemainingUses = (Long) fd.getProperty("TrialUsesRemaining");

		// -1 marks an absent count, while a null fd gives 0.
		long remainingUses = lRemainingUses == null ? -1 : lRemainingUses;
		return remainingUses;
	}

	public static long getFailCount(FeatureDetails fd) {
		if (fd == null) {
			return 0;
		}
		Long lValue = (Long) fd.getProperty("TrialUsesFailCount");

		long value = lValue == null ? 0 : lValue;
		return value;
	}

	public static long getOriginalUseCount(FeatureDetails fd) {
		if (fd == null) {
			return 0;
		}
		Long lOrig = (Long) fd.getProperty("TrialUsesLimit");

		long origUses = lOrig == null ? -1 : lOrig;
		return origUses;
	}

	public static void reduceBurnUse() {
		if (BurnGlobals.featman == null) {
			return;
		}
		FeatureDetails validFD = getValidLicense();

		// The count is saved only if it stays at zero or above. With 1 left it becomes 0 and is
		// stored. With 0 left it would become -1 and is not stored, so it stays at 0.
		if (validFD != null && isTrial(validFD)) {
			long uses = getRemainingUses(validFD);
			uses--;
			if (uses >= 0) {
				validFD.setProperty("TrialUsesRemaining", uses);
			}
		}
	}

	public static void increaseBurnFailCount(String burnStateID) {
		if (BurnGlobals.featman == null) {
			return;
		}
		FeatureDetails validFD = getValidLicense();
		// This applies to whichever licence getValidLicense chose, trial or full. An absent count
		// starts from 0, so the first failure stores 1.
		if (validFD != null) {
			long fails = getFailCount(validFD);
			fails++;
			validFD.setProperty("TrialUsesFailCount", fails);
		}
	}

	private static Map<String, Object> decodeProperties(FeatureDetails fd,
			String modulus) throws Exception {
		// The signature covers the raw encoded bytes. They are bdecoded only after verification
		// succeeds, and a mismatch gives null rather than an exception.
		KeyFactory key_factory = KeyFactory.getInstance("RSA");

		RSAPublicKeySpec public_key_spec = new RSAPublicKeySpec(new BigInteger(
				modulus, 16), new BigInteger(pub_exp, 16));

		RSAPublicKey public_key = (RSAPublicKey) key_factory.generatePublic(public_key_spec);

		Signature sig = Signature.getInstance("MD5withRSA");

		sig.initVerify(public_key);

		byte[] encoded = fd.getEncodedProperties();
		sig.update(encoded);

		if (sig.verify(fd.getSignature())) {
			Map<String, Object> properties = BDecoder.decodeStrings(BDecoder.decode(encoded));

			return (properties);
		} else {
			return (null);
		}
	}

	public static void createTrial() {
		if (BurnGlobals.featman == null) {
			return;
		}
		try {
			BurnGlobals.featman.createLicences(new String[] {
				"dvdburn_trial"
			});
		} catch (PluginException e) {
			// Creation failures are logged as an alert rather than rethrown.
			Logger.log(new LogAlert(true, "Creating Trial", e));
		}
	}

	public static Licence getFullLicence() {
		if (BurnGlobals.featman == null) {
			return null;
		}
		
		Licence bestLicence = null;

		for (Licence licence : BurnGlobals.featman.getLicences()) {
			boolean isTrial = false;
			for (FeatureDetails fd : licence.getFeatures()) {
				Object property = fd.getProperty("IsTrial");
				// Unlike isTrial, only a numeric value of exactly 1 marks a trial here, and
				// non-numeric values are ignored.
				if (property instanceof Number) {
					if (((Number) property).intValue() == 1) {
						isTrial = true;
						break;
					}
				}
			}
			if (isTrial == false) {
				// state 2: licence is authenticated
				if (licence.getState() == 2) {
					bestLicence = licence;
					break;
				}
				// A non-authenticated non-trial licence is kept as a fallback, and later ones
				// overwrite it. The result is the first authenticated one if any exists, otherwise
				// the last non-trial one.
				bestLicence = licence;
			}
		}
		return bestLicence;
	}

}
