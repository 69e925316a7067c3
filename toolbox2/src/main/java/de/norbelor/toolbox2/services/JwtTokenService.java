/*
 * Builds a signed JWT for one user. The subject is the user's name, the issuer is the fixed
 * ISSUER, and the token expires VALIDITY after it is issued. The signing key comes from
 * KeyService, whose first call creates the key files.
 */
package de.norbelor.toolbox2.services;

import de.norbelor.toolbox2.model.entity.User;

import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Issues RS512 tokens for toolbox users, signed with the private key of the clinic.
 */
@Service
@RequiredArgsConstructor
public class JwtTokenService {

    public static final String ISSUER = "ToolBox";
    public static final Duration VALIDITY = Duration.ofMinutes(30);

    private final KeyService keyService;

    public String getJwtToken(final User user) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The time is taken once, so issuedAt and expiration are exactly VALIDITY apart. For
        // example, a token issued at 10:00:00 expires at 10:30:00.
        final Instant now = Instant.now();
        return Jwts.builder()
                .subject(user.getName())
                .issuedAt(Date.from(now))
                .issuer(ISSUER)
                .expiration(Date.from(now.plus(VALIDITY)))
                .signWith(keyService.getPrivateKey(), Jwts.SIG.RS512)
                .compact();
    }
}
