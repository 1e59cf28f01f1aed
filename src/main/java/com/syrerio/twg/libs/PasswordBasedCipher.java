package com.syrerio.twg.libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This contains handlers for password based encryption and decryption.
 *
 */
public class PasswordBasedCipher
{
    // Password-based encryption algorithm names
    public static final String MD2_DES = "PBEWithMD2AndDES";
    public static final String MD5_DES = "PBEWithMD5AndDES";
    public static final String SHA1_DES = "PBEWithSHA1AndDES";
    public static final String MD2_RC2 = "PBEWithMD2AndRC2";
    public static final String MD5_RC2 = "PBEWithMD5AndRC2";
    public static final String SHA1_RC2 = "PBEWithSHA1AndRC2";
    public static final String SHA_RC2_40 = "PBEWithSHAAnd40BitRC2";
    public static final String SHA_RC2_128 = "PBEWithSHAAnd128BitRC2";
    public static final String SHA_RC4_40 = "PBEWithSHAAnd40BitRC4";
    public static final String SHA_RC4_128 = "PBEWithSHAAnd128BitRC4";

    static
    {
        // The JDK has no PBEWithSHA1AndDES (the default): BouncyCastle's provider has it
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Uses SHA1-DES password-based encryption to encode the given
     * byte data using the given password.
     * 
     * @param data 			the byte data to encrypt
     * @param offset 		the starting offset to read from
     * @param length 		the number of bytes to encrypt
     * @param password		the encryption password
     * @return the encrypted byte array.
     */
    public static byte[] encrypt(byte[] data, int offset, int length, char[] password)
    {
    	byte[] salt =
        {
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
        };
    	return encrypt(SHA1_DES, data, offset, length, salt, password);
    }
    
    /**
     * Uses a password-based encryption algorithm to encode the given
     * byte data using the given password.
     * 
     * @param algorithm 	the password-based encryption algorithm to use
     * @param data 			the byte data to encrypt
     * @param offset 		the starting offset to read from
     * @param length 		the number of bytes to encrypt
     * @param salt			the salt to use
     * @param password		the encryption password
     * @return the encrypted byte array.
     */
    public static byte[] encrypt(String algorithm, byte[] data, int offset, int length, byte[] salt, char[] password)
    {
	    try
	    {
	    	PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
	        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
	        SecretKey secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
	        PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, 1000);
	        Cipher encryptCipher = Cipher.getInstance(algorithm);
	        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeSpec);
	        byte[] encryptedBytes = encryptCipher.doFinal(data, offset, length);
	        pbeKeySpec.clearPassword();
	        return encryptedBytes;
	    }
	    catch (NoSuchAlgorithmException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (NoSuchPaddingException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (InvalidKeySpecException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (InvalidKeyException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (IllegalBlockSizeException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (BadPaddingException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (InvalidAlgorithmParameterException exception)
	    {
	    	exception.printStackTrace();
	    }

	    return null;
    }
	
    /**
     * Uses SHA1-DES password-based encryption to decode the given
     * byte data using the given password.
     * 
     * @param data 			the byte data to decrypt
     * @param offset 		the starting offset to read from
     * @param length 		the number of bytes to decrypt
     * @param password		the encryption password
     * @return the decrypted byte array.
     */
    public static byte[] decrypt(byte[] data, int offset, int length, char[] password)
    {
    	// Must match the salt used by encrypt
		byte[] salt =
        {
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
        };
    	return decrypt(SHA1_DES, data, offset, length, salt, password);
    }
    
    /**
     * Uses a password-based encryption algorithm to decode the given
     * byte data using the given password.
     * 
     * @param algorithm 	the password-based encryption algorithm to use
     * @param data 			the byte data to decrypt
     * @param offset 		the starting offset to read from
     * @param length 		the number of bytes to decrypt
     * @param salt			the salt to use
     * @param password		the encryption password
     * @return the decrypted byte array.
     */
    public static byte[] decrypt(String algorithm, byte[] data, int offset, int length, byte[] salt, char[] password)
    {
	    try
	    {
	    	PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
	        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
	        SecretKey secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
	        PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, 1000);
	        Cipher decryptCipher = Cipher.getInstance(algorithm);
	        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, pbeSpec);
	        byte[] decryptedBytes = decryptCipher.doFinal(data, offset, length);
	        pbeKeySpec.clearPassword();
	        return decryptedBytes;
	    }
	    catch (NoSuchAlgorithmException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (NoSuchPaddingException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (InvalidKeySpecException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (InvalidKeyException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (IllegalBlockSizeException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (BadPaddingException exception)
	    {
	    	exception.printStackTrace();
	    }
	    catch (InvalidAlgorithmParameterException exception)
	    {
	    	exception.printStackTrace();
	    }

	    return null;
    }
}
