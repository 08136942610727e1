/*
 * LDAP helpers over JNDI. getDirectoryContext binds to a directory server with a user's DN and
 * password. searchUser takes such a context and checks whether an entry with a given attribute
 * value exists under a base DN.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.logger.ConsoleLogger;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class JavaDirectoryUtilities {

  private static final String strClassName = "JavaDirectoryUtilities";
  private static ConsoleLogger logger = new ConsoleLogger();

  public static DirContext getDirectoryContext(final String password, final String  ldapHost, final String userDn) throws AuthenticationNotSupportedException, AuthenticationException, NamingException {
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
    env.put("java.naming.provider.url", ldapHost);
    // Simple authentication sends the DN and password to the server in the bind.
    env.put("java.naming.security.authentication", "Simple");
    env.put("java.naming.security.principal", userDn);
    env.put("java.naming.security.credentials", password);
    // Creating the context performs the bind, so wrong credentials surface here as an exception;
    // the caller owns the returned context and must close it.
    DirContext context = new InitialDirContext(env);
    return context;
  }

  public static boolean searchUser(final String userName, final String searchDn, final String authAttribute,
      final DirContext ctx) {
    final String strMethodName = "searchUser";
    boolean valid = false;
    try {
      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
      // the user name is passed as a filter argument so it gets escaped
      NamingEnumeration<?> resultList = ctx.search(searchDn, authAttribute + "={0}", new Object[] { userName },
          constraints);
      // One match is enough: with authAttribute "uid" and userName "jdoe", the filter uid={0}
      // finds uid=jdoe anywhere below searchDn, and the method returns true.
      if (resultList != null && resultList.hasMore()) {
        valid = true;
      }
      if (resultList != null) {
        resultList.close();
      }

    } catch (Exception e) {
      // Naming errors are logged and reported as false, the same as no match.
      logger.errorLog(strClassName, strMethodName, "Exception ", e);

    }
    return valid;
  }

  
  
}
