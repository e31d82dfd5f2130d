package com.brilafen.radclient4.auth.eap.tls.ttls.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.mschap.MSChap;

/**
 * Parameters for a TTLS client. The EAP type is fixed to TTLS, and a single AuthSettings selects
 * the inner method.
 */
public class TTLSClientParameters extends EAPClientParameters
{
    private AuthSettings authentication;
    
    /**
     * This class contains the parameters for the TTLS clients.
     * 
     * @param authenticationName
     *            default of authentication name.
     * @param userName
     *            default of user name.
     * @param likeAvps
     *            <code>AttributeList</code> containing what ever avps should
     *            be sent with every request.
     * @throws IllegalArgumentException
     *             if any parameter is invalid.
     */
    public TTLSClientParameters(final byte[] authenticationName, final byte[] userName, final AttributeList likeAvps) throws IllegalArgumentException
    {
        super(authenticationName,userName,likeAvps);
        super.setEAPType(EAPType.TYPE.TTLS.getType());
    }

    /**
     * This method sets the default authentication but assumes a plain text
     * password.
     * 
     * @param type
     *            has the <code>AuthType</code> for this authentication.
     * @param password
     *            has the password in plain text.
     * @throws IllegalArgumentException
     *             if any parameter is invalid.
     */
    public final void setAuthentication(final AuthType type, final byte[] password) throws IllegalArgumentException
    {
        // The password type defaults to PLAINTEXT.
        setAuthentication(type,password,MSChap.PasswordType.PLAINTEXT);
    }

    /**
     * This method sets the default authentication with the given password
     * type.
     * 
     * @param type
     *            has the <code>AuthType</code> for this authentication.
     * @param password
     *            has the password.
     * @param passwordType
     *            has the password type identifying the format of
     *            <code>password</code> as a <code>MSChap.PasswordType</code>.
     * @throws IllegalArgumentException
     *             if any parameter is invalid.
     */
    public final void setAuthentication(final AuthType type, final byte[] password, final MSChap.PasswordType passwordType) throws IllegalArgumentException
    {

        // The AuthSettings constructor throws for unsupported types. authentication is only
        // replaced when construction succeeds, so a rejected call keeps the earlier setting.
        authentication = new AuthSettings(type,password);
        switch(type)
        {
            case MSCHAPV2:
            case MSCHAP:
            case EAP_MSCHAPV2:
            case EAP_LEAP:
                // setPasswordType only keeps the value for MSCHAP and MSCHAPV2; every other type
                // stays PLAINTEXT.
                authentication.setPasswordType(passwordType);
                break;

            default:
                break;
        }
    }

    /**
     * This method returns the <code>AuthSettings</code> for this object.
     * 
     * @return the <code>AuthSettings</code> for this object.
     */
    protected final AuthSettings getAuthentication()
    {
        return authentication;
    }

    /**
     * This class holds the authentication settings.
     *
     */
    final class AuthSettings
    {
        private byte[] password;
        private MSChap.PasswordType passwordType;
        private int eapTypeCode;
        private AuthType authType;

        /**
         * This class holds type and password information.
         * 
         * @param type
         *            has the authentication type.
         * @param p
         *            has the password.
         * @throws IllegalArgumentException
         *             if the authentication type is not supported.
         */
        AuthSettings(final AuthType type, final byte[] p) throws IllegalArgumentException
        {
            // 0 marks a non-EAP inner method. EapRunner dispatches on the nonzero codes, which are
            // EAP method type numbers: 4 for MD5, 6 for GTC and 26 for MS-CHAP-V2.
            eapTypeCode = 0;
            passwordType = MSChap.PasswordType.PLAINTEXT;
            
            switch(type)
            {
                case PAP:
                case CHAP:
                case MSCHAP:
                case MSCHAPV2:
                    break;
                case EAP_MD5:
                    eapTypeCode = 4;
                    break;
                case EAP_MSCHAPV2:
                    eapTypeCode = 26;
                    break;
                case EAP_GTC:
                    eapTypeCode = 6;
                    break;
                default:
                    // EAP_TLS, EAP_TTLS, EAP_LEAP and UNKNOWN are rejected here.
                    throw new IllegalArgumentException("Unknown authentication type " + type);
            }
            authType = type;
            // The array is kept by reference, so later changes by the caller are seen here.
            password = p;

        }

        /**
         * This method sets the PasswordType. It only takes effect for MSCHAP
         * and MSCHAPV2. The default is MSChap.PasswordType.PLAINTEXT.
         * 
         * @param t
         *            The MSChap.PasswordType
         */
        protected final void setPasswordType(final MSChap.PasswordType t)
        {
            if((authType == AuthType.MSCHAP) || (authType == AuthType.MSCHAPV2))
            {
                passwordType = t;
            }
        }

        /**
         * This method gets the PasswordType
         * 
         * @return This method returns the passwordtype setting.
         */
        protected final MSChap.PasswordType getPasswordType()
        {
            return passwordType;
        }

        /**
         * This method is used to return the AuthenticationType
         * 
         * @return the <code>AuthType</code> of this setting.
         * 
         */
        protected final AuthType getAuthType()
        {
            return authType;
        }

        /**
         * This method returns the eap code for <code>AuthType</code> represented by <code>this</code>.
         * 
         * @return code that represents the eap code for <code>this</code>.
         */
        public final int getEapTypeCode()
        {
            return eapTypeCode;
        }

        /**
         * This method gets the password.
         * 
         * @return the <code>byte[]</code> with the password.
         */
        protected final byte[] getPassword()
        {
            return password;
        }

        /**
         * This method gets the name of the authentication type.
         * 
         * @return the string with the authentication type.
         */
        protected final String getAuthTypeName()
        {
            return authType.name();
        }
    }
    
    /**
     * This method converts the name of a authentication type into the internal
     * <code>AuthType</code>.
     * 
     * @param s
     *            has the string to convert to a <code>AuthType</code>.
     * @return the <code>AuthType</code> represented by <code>s</code> or
     *         <code>AuthType.UNKNOWN</code> if there is no valid conversion.
     */
    public AuthType nameToAuthType(final String s)
    {
        // Matches the hyphenated toString form and is case-sensitive: "EAP-MD5" maps to EAP_MD5,
        // while "EAP_MD5" gives UNKNOWN. A null s throws NullPointerException.
        for(AuthType type:AuthType.values())
        {
            if(s.equals(type.toString()))
            {
                return type;
            }
        }

        return AuthType.UNKNOWN;
    }
}
